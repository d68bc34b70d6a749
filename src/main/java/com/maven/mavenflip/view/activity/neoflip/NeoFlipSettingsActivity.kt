/*
 * Shows the app's settings screen. It has a Wi-Fi-only download checkbox tied to App.config, a
 * notification checkbox that mirrors whether the app may post notifications, a link to the store
 * page and the installed version. onCreate looks up the views, colours them for dark or light mode
 * and then wires the listeners. onResume re-reads the notification state, so a change made in
 * system settings shows when the user comes back. onDestroy clears every view field.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat

import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity

class NeoFlipSettingsActivity : MavenFlipBaseActivity() {

    /**
     * Each view field is nullable: onCreate fills it and onDestroy clears it. Every use goes
     * through ?. or a null check, so a use after onDestroy does nothing.
     */
    private var imgBack: ImageView? = null
    private var txtTitle: TextView? = null
    private var layoutStore: ViewGroup? = null
    private var layoutNotification: ViewGroup? = null
    private var chkBoxDownloadOnWifi: CheckBox? = null
    private var chkBoxNotification: CheckBox? = null
    private var txtUpdateApp: TextView? = null
    private var txtNotification: TextView? = null
    private var txtVersion: TextView? = null

    override fun onDestroy() {
        super.onDestroy()

        imgBack = null
        txtTitle = null
        layoutStore = null
        layoutNotification = null
        chkBoxDownloadOnWifi = null
        chkBoxNotification = null
        txtUpdateApp = null
        txtNotification = null
        txtVersion = null
    }

    /**
     * Runs each time the screen comes forward, for example after the user returns from the page
     * opened by openNotificationSettings. On API 33 and above the checkbox follows the runtime
     * POST_NOTIFICATIONS grant; below that it follows NotificationManagerCompat's enabled flag.
     */
    override fun onResume() {
        super.onResume()
        if (chkBoxNotification != null) {
            chkBoxNotification!!.isChecked =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                else
                    NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
    }

    /**
     * Uses the view fields, so it must run after onCreate assigns them; a null field is skipped
     * and that view keeps its layout colours. DarkModeUtil handles the back image, the toolbar and
     * the root view with R.id.layoutData. This method then adds what it is not given: the layout
     * backgrounds, checkbox text and box tint, and the update link colour, each with one value for
     * dark mode and one for light.
     */
    private fun setDarkMode() {
        val context: Context = this
        DarkModeUtil.setDarkMode(
            context,
            listOf(
                imgBack
            ),
            null,
            null,
            findViewById(R.id.toolbar),
            window.decorView as ViewGroup,
            null,
            null,
            listOf(
                R.id.layoutData
            )
        )
        val isDarkMode = DarkModeUtil.isDarkMode(context)
        val colorLayouts = Color.parseColor(if (isDarkMode) "#444444" else "#d4d4d4")
        val tintColor = ContextCompat.getColor(
            context,
            if (isDarkMode) R.color.neoFlipTintColorDark else R.color.neoFlipTintColor
        )
        layoutStore?.background = ColorDrawable(colorLayouts)
        layoutNotification?.background = ColorDrawable(colorLayouts)
        chkBoxDownloadOnWifi?.let {
            it.setTextColor(tintColor)
            // Below API 21 CompoundButton has no buttonTintList property, so the compat helper
            // applies the tint instead.
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(
                    it,
                    ColorStateList.valueOf(tintColor)
                )
            } else {
                it.buttonTintList = ColorStateList.valueOf(tintColor)
            }
        }
        chkBoxNotification?.let {
            it.setTextColor(tintColor)
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(
                    it,
                    ColorStateList.valueOf(tintColor)
                )
            } else {
                it.buttonTintList = ColorStateList.valueOf(tintColor)
            }
        }
        txtUpdateApp?.setTextColor(Color.parseColor(if (isDarkMode) "#5d65f7" else "#4a10a0"))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_settings)

        imgBack = findViewById(R.id.imgBack)
        txtTitle = findViewById(R.id.txtTitle)
        layoutStore = findViewById(R.id.layoutStore)
        layoutNotification = findViewById(R.id.layoutNotification)
        chkBoxDownloadOnWifi = findViewById(R.id.chkBoxDownloadOnWifi)
        chkBoxNotification = findViewById(R.id.chkBoxNotification)
        txtUpdateApp = findViewById(R.id.txtUpdateApp)
        txtNotification = findViewById(R.id.txtNotification)
        txtVersion = findViewById(R.id.txtVersion)

        // Called before the listeners are attached, once all view fields are set.
        setDarkMode()

        txtUpdateApp?.setOnClickListener {
            // If the store URI string is empty, a tap does nothing instead of firing an
            // ACTION_VIEW intent.
            val uri = getString(R.string.neoFlipGooglePlay)
            if (uri.isNotEmpty()) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            }
        }

        imgBack?.setOnClickListener {
            onBackPressed()
        }

        // This is only the initial state; onResume runs after onCreate and sets the final value.
        chkBoxNotification?.isChecked =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

        txtNotification?.setOnClickListener {
            openNotificationSettings()
        }

        // isChecked is set before the listener is attached, so loading the stored value does not
        // cause a save. Each later toggle writes isOnlyWifi and calls App.saveConfig.
        chkBoxDownloadOnWifi?.let {
            val config = App.config
            it.isChecked = config.isOnlyWifi
            it.setOnCheckedChangeListener { _, isChecked ->
                config.isOnlyWifi = isChecked
                App.saveConfig()
            }
        }

        try {
            // If getPackageInfo throws NameNotFoundException, the error is only logged and
            // txtVersion keeps its layout text.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            txtVersion?.let {
                // The text is the neoflip_version string, one space, then versionName.
                it.text = "${getString(R.string.neoflip_version)} ${pInfo.versionName}"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the intent by API level. On API 26+ it uses the APP_NOTIFICATION_SETTINGS action with
     * the platform's EXTRA_APP_PACKAGE key. On API 21–25 it uses the same action with the
     * "app_package" and "app_uid" extras. Older versions open the app's details page through a
     * package: URI.
     */
    private fun openNotificationSettings() {
        val intent = Intent()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            else -> {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:$packageName")
            }
        }
        startActivity(intent)
    }
}
