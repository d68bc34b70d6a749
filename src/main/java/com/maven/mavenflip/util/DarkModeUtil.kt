/*
 * Applies a light or dark palette to views that callers pass in, chosen by a boolean kept in the
 * app's private shared preferences. Every setDarkMode variant reads the flag at call time and
 * resolves its colors then, so views must be repainted by calling again after the flag changes.
 * The large overload recolors the navigation drawer, walks the main view tree through
 * setColorViews, styles the bottom bar, tints the collected images and paints the toolbar, in that
 * order. setColorViews is the recursive painter shared by three of the overloads.
 */
package com.maven.mavenflip.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.maven.mavenflip.R

class DarkModeUtil {
    companion object {
        /**
         * Key for the flag in the preferences file named after the package.
         */
        private const val nameDarkMode = "DARK_MODE"

        // PREFERENCES
        fun isDarkMode(context: Context): Boolean {
            val sharedPreferences = context.getSharedPreferences(
                context.packageName,
                Context.MODE_PRIVATE
            )
            // Defaults to false, so light mode applies until the setter has run once.
            return sharedPreferences.getBoolean(nameDarkMode, false)
        }

        /**
         * Same name as the getter but stores the flag; apply() writes to disk asynchronously while
         * later reads in the process already see the new value.
         */
        fun isDarkMode(context: Context, isDarkMode: Boolean) {
            context.getSharedPreferences(
                context.packageName,
                Context.MODE_PRIVATE
            ).edit().putBoolean(nameDarkMode, isDarkMode).apply()
        }

        // FUNCTIONS
        fun setDarkMode(
            context: Context,
            listImages: List<ImageView?>,
            imgTitle: ImageView?,
            imgDarkMode: ImageView?,
            toolBar: View?,
            viewGroupMain: ViewGroup,
            navigationView: NavigationView?,
            bottomBar: BottomNavigationView?,
            lstIgnore: List<Int>
        ) {
            val isDarkMode = isDarkMode(context)
            // Starts as the caller's images; the drawer branch may prepend its own icons so that
            // one tint loop below covers both.
            var lstImagesMutable: List<ImageView?> = listImages
            val colorBack = ContextCompat.getColor(
                context, if (isDarkMode) R.color.neoFlipBackColorDark else R.color.neoFlipBackColor
            )
            val colorTint = ContextCompat.getColor(
                context, if (isDarkMode) R.color.neoFlipTintColorDark else R.color.neoFlipTintColor
            )
            val colorToolBar = ContextCompat.getColor(
                context,
                if (isDarkMode) R.color.neoFlipBackColorDarkToolbar else R.color.neoFlipBackColorToolbar
            )

            // The neoFlip boolean resource picks which of two title drawables is used; each has a
            // white variant for dark mode.
            if (imgTitle != null) {
                if (context.resources.getBoolean(R.bool.neoFlip)) {
                    imgTitle.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            if (isDarkMode) R.drawable.ic_neoflip_toolbar_image_white
                            else R.drawable.ic_neoflip_toolbar_image
                        )
                    )
                } else {
                    imgTitle.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            if (isDarkMode) R.drawable.ic_neoflip_harpers_toolbar_image_white
                            else R.drawable.ic_neoflip_harpers_toolbar_image
                        )
                    )
                }
            }

            // Shows the icon for switching to the other mode: the bright drawable while dark mode
            // is on, the moon otherwise.
            if (imgDarkMode != null) {
                imgDarkMode.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        if (isDarkMode) R.drawable.ic_neoflip_harpers_bright else R.drawable.ic_neoflip_harpers_moon
                    )
                )
            }


            // NAVIGATION VIEW
            if (navigationView != null) {
                val menu = navigationView.menu
                for (i in 0 until menu.size()) {
                    val menuItem = menu.getItem(i)
                    // Items that carry an action view, such as the footer, are skipped here and
                    // handled below.
                    if (menuItem.actionView == null) {
                        // Titles are recolored by wrapping them in an HTML font tag; masking with
                        // 0xFFFFFF drops the alpha byte, so a tint of 0xFF336699 becomes
                        // "#336699".
                        val htmlText = HtmlCompat.fromHtml(
                            "<font color='${
                                String.format(
                                    "#%06X",
                                    0xFFFFFF and colorTint
                                )
                            }'>" + menuItem.title + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                        menuItem.title = htmlText
                    }
                }

                // Requires a header at index 0 that contains imgLogo.
                val headerView: View = navigationView.getHeaderView(0)
                val imgLogo = headerView.findViewById<ImageView>(R.id.imgLogo)
                imgLogo.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        if (isDarkMode) R.drawable.ic_neoflip_harpers_toolbar_image_white
                        else R.drawable.ic_neoflip_harpers_toolbar_image
                    )
                )

                // The menu must contain nav_footer; its action view, when present, holds the hub
                // logo and the social icons.
                val navFooter = menu.findItem(R.id.nav_footer)
                val actionView = navFooter.actionView
                if (actionView != null) {
                    val imgHubLogo = actionView.findViewById<ImageView>(R.id.imgLogoHub)
                    imgHubLogo.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            if (isDarkMode) R.drawable.logo_hub_white else R.drawable.logo_hub
                        )
                    )

                    // The close icon is looked up in the header, not in the footer view.
                    val imgClose = headerView.findViewById<ImageView>(R.id.imgClose)
                    val imgInstagram = actionView.findViewById<ImageView>(R.id.imgSocialInstagram)
                    val imgX = actionView.findViewById<ImageView>(R.id.imgSocialX)
                    val imgTikTok = actionView.findViewById<ImageView>(R.id.imgSocialTikTok)
                    val imgYouTube = actionView.findViewById<ImageView>(R.id.imgSocialYoutube)
                    val imgPinterest = actionView.findViewById<ImageView>(R.id.imgSocialPinterest)

                    val list: MutableList<ImageView?> = ArrayList<ImageView?>()
                    list.add(imgClose)
                    list.add(imgInstagram)
                    list.add(imgX)
                    list.add(imgTikTok)
                    list.add(imgYouTube)
                    list.add(imgPinterest)
                    // Drawer icons go first and the caller's images follow.
                    list.addAll(lstImagesMutable)

                    lstImagesMutable = list
                } else {
                    lstImagesMutable = listImages
                }
            }

            // COLORS MAIN VIEW
            setColorViews(viewGroupMain, colorBack, colorTint, lstIgnore)

            // BOTTOM
            if (bottomBar != null) {
                // ColorStateList uses the first spec that matches, so checked items get the
                // selected color and the empty spec catches every other item; reversing the order
                // would give all items the second color.
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                )

                // The unselected color depends on the neoFlip flag as well as the mode, for
                // example white in dark mode when the flag is false.
                val colors = intArrayOf(
                    ContextCompat.getColor(
                        context,
                        R.color.neoFlipBottomBarTintColorSelected
                    ),
                    ContextCompat.getColor(
                        context,
                        if (context.resources.getBoolean(R.bool.neoFlip))
                            if (isDarkMode) R.color.neoFlipBottomBarTintColorDark
                            else R.color.neoFlipBottomBarTintColor
                        else
                            if (isDarkMode) android.R.color.white
                            else R.color.neoFlipHarpersToolbarDark
                    )
                )

                // The bar background shares the toolbar color.
                bottomBar.itemBackground = ColorDrawable(colorToolBar)

                bottomBar.itemIconTintList = ColorStateList(states, colors)

                bottomBar.itemTextColor = ColorStateList(states, colors)
            }

            // COLOR IMAGES
            for (img in lstImagesMutable) {
                if (img != null) {
                    DrawableCompat.setTint(img.drawable, colorTint)
                }
            }

            // COLOR TOOLBAR
            if (toolBar != null) {
                toolBar.setBackgroundColor(colorToolBar)
            }
        }

        /**
         * Uses white or neoFlipHarpersToolbarDark rather than the tint resources used by the large
         * overload.
         */
        fun setDarkMode(context: Context, lstImageView: List<ImageView?>) {
            val isDarkMode = isDarkMode(context)
            val colorTint = ContextCompat.getColor(
                context,
                if (isDarkMode) android.R.color.white else R.color.neoFlipHarpersToolbarDark
            )

            for (img in lstImageView) {
                if (img != null) {
                    DrawableCompat.setTint(img.drawable, colorTint)
                }
            }
        }

        fun setDarkModeLine(context: Context, view: View) {
            val isDarkMode = isDarkMode(context)
            // Fixed divider colors that do not come from resources.
            val backView: Int = Color.parseColor(if (isDarkMode) "#454545" else "#dddddd")
            view.background = ColorDrawable(backView)
        }

        fun setDarkMode(context: Context, viewGroupMain: ViewGroup, lstIgnore: List<Int>) {
            val isDarkMode = isDarkMode(context)
            // The background depends on both the neoFlip flag and the mode, while the tint is
            // white in dark mode and neoFlipHarpersToolbarDark otherwise.
            setColorViews(
                viewGroupMain,
                if (context.resources.getBoolean(R.bool.neoFlip))
                    ContextCompat.getColor(
                        context,
                        if (isDarkMode) R.color.neoFlipBackColorDark else R.color.neoFlipBackColor
                    )
                else
                    ContextCompat.getColor(
                        context,
                        if (isDarkMode) R.color.neoFlipHarpersToolbarDark else android.R.color.white
                    ),
                ContextCompat.getColor(
                    context,
                    if (isDarkMode) android.R.color.white else R.color.neoFlipHarpersToolbarDark
                ),
                lstIgnore
            )
        }

        fun setDarkMode(
            viewGroupMain: ViewGroup,
            colorBack: Int,
            tintColor: Int,
            lstIgnore: List<Int>
        ) {
            // Reads no preference; the caller supplies both colors.
            setColorViews(viewGroupMain, colorBack, tintColor, lstIgnore)
        }

        fun setDarkMode(
            context: Context,
            lstText: List<TextView?>,
            lstImageView: List<ImageView?>?
        ) {
            // Images are optional and tinted as in the two-argument overload; the text list is
            // required.
            if (lstImageView != null) {
                setDarkMode(context, lstImageView)
            }

            for (txt in lstText) {
                if (txt != null) {
                    txt.setTextColor(getColorStateList(context))
                }
            }
        }

        fun setDarkModeEditText(context: Context, lstEditText: List<EditText?>) {
            val isDarkMode = isDarkMode(context)
            for (txt in lstEditText) {
                if (txt != null) {
                    txt.setTextColor(getColorStateList(context))
                }
            }
        }

        /**
         * One entry for the enabled state, with the same color pair as the image tint overload, so
         * text and icons match.
         */
        fun getColorStateList(context: Context): ColorStateList {
            val isDarkMode = isDarkMode(context)

            val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled)
            )

            val colors = intArrayOf(
                ContextCompat.getColor(
                    context,
                    if (isDarkMode) android.R.color.white else R.color.neoFlipHarpersToolbarDark
                )
            )

            return ColorStateList(states, colors)
        }

        private fun setColorViews(
            viewGroup: ViewGroup, colorBack: Int, colorTint: Int, lstIgnore: List<Int>
        ) {
            // Walks children depth first; a child whose id is in lstIgnore, or any Button, is
            // skipped together with its whole subtree, since recursion happens only inside the
            // check.
            for (i in 0 until viewGroup.childCount) {
                val view = viewGroup.getChildAt(i)

                val itemFind = lstIgnore.find { it == view.id }
                // Button extends TextView, so without this test buttons would lose their own text
                // color.
                if (itemFind == null && view !is Button) {
                    // Nested groups are recursed into first and receive their background inside
                    // that call.
                    if (view is ViewGroup) {
                        setColorViews(view, colorBack, colorTint, lstIgnore)
                    }

                    if (view is TextView) {
                        view.setTextColor(colorTint)
                    } else if (view is MenuItem) {
                        val menuItem = view
                        val htmlText = HtmlCompat.fromHtml(
                            "<font color='${
                                String.format(
                                    "#%06X", 0xFFFFFF and colorTint
                                )
                            }'>" + menuItem.title + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                        menuItem.title = htmlText
                    } else if (view is RecyclerView) {
                        // A RecyclerView is a ViewGroup, so its attached rows were already
                        // recolored above; this also makes the adapter rebind every row.
                        view.adapter?.notifyDataSetChanged()
                    }
                }
            }

            // Set after the loop on every group reached, including the root, so ignored groups
            // keep their own background.
            viewGroup.background = ColorDrawable(colorBack)
        }
    }
}
