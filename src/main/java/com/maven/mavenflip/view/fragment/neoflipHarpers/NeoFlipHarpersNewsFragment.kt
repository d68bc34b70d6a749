package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity
import com.maven.noticias.model.News

/**
 * Opens a news item from a home screen: the NeoFlipHarpersNewsDetailFragment with the news and
 * returnHome=true, shown in the main screen that hosts the caller, whose back button then
 * returns to its home.
 */
class NeoFlipHarpersNewsFragment {

    companion object {
        fun showNews(context: Context, __data: News, __cd: String?) {
            val fragment = NeoFlipHarpersNewsDetailFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("news", __data)
                putBoolean("returnHome", true)
            }

            var ctx: Context? = context
            while (ctx is ContextWrapper && ctx !is FragmentActivity) ctx = ctx.baseContext
            when (ctx) {
                is NeoFlipMainActivity -> {
                    ctx.showFragment(fragment)
                    ctx.setNavigationBack()
                }
                is NeoFlipHarpersMainActivity -> {
                    ctx.showFragment(fragment)
                    ctx.setNavigationBack()
                }
                is FragmentActivity -> ctx.supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, fragment, "Frag").addToBackStack(null).commit()
            }
        }
    }
}
