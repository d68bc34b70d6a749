/*
 * Declares an AndroidViewModel with no members beyond its Application reference.
 */
package com.maven.mavenflip.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class FavoriteViewModel(application: Application) : AndroidViewModel(application) {
}
