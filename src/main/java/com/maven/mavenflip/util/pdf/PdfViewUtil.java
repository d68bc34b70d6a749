/*
 * Loads a PDF from a URI string into a PDFView (from the barteksc pdfviewer library) and later
 * releases it. Callers pass the view typed as RelativeLayout, and each loader casts it back to
 * PDFView. The two fuller loaders add listeners. One hides a loading overlay in the root view once
 * the document is ready. The scroll listeners turn paging on the shared static
 * ViewActivity.mViewPager on or off, based on the offset the library reports. destroyItem takes a
 * pager page layout and recycles up to three PDFViews that it finds by id.
 */
package com.maven.mavenflip.util.pdf;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.view.activity.ViewActivity;

/**
 * Utilidades para a view de PDF
 *
 */

public class PdfViewUtil {

    /**
     * The argument must really be a PDFView, or the cast throws ClassCastException; the document
     * loads with library defaults and no listeners.
     */
    public static void loadFromUri(RelativeLayout currentView, String pdfUrl) {
        ((PDFView)currentView).fromUri(Uri.parse(pdfUrl)).load();
    }

    /**
     * The landscape flag picks which offset rule the scroll listener uses; rootView must hold a
     * LinearLayout with id loading, which is hidden when the load completes.
     */
    public static void loadPdfViewHorizontal(RelativeLayout currentView, String pdfUrl, final View rootView, final boolean landscape) {
        ((PDFView)currentView).fromUri(Uri.parse(pdfUrl))
                .swipeHorizontal(false)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        LinearLayout loading = rootView.findViewById(R.id.loading);
                        loading.setVisibility(View.GONE);
                    }
                })
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        Log.d("ZOOM","Position offset = "+positionOffset);
                        // Exceptions from the static pager, such as a null mViewPager, are
                        // swallowed so the scroll callback never propagates them.
                        try {
                            if(landscape) {

                                // Landscape: paging stays off for any real offset and is turned
                                // back on only when the library reports NaN.
                                if(!Float.isNaN(positionOffset)) {
                                    ViewActivity.mViewPager.setPagingEnabled(false);
                                }else{
                                    ViewActivity.mViewPager.setPagingEnabled(true);
                                }
                            }else{
                               // Portrait: paging is on only at exactly 0.5 (exact float
                               // comparison), so 0.5f enables it and 0.49f or 0.51f disables it.
                               if(positionOffset != 0.5f) {
                                    ViewActivity.mViewPager.setPagingEnabled(false);
                                }else{
                                    ViewActivity.mViewPager.setPagingEnabled(true);
                                }
                            }
                        }catch (Exception ex) { }
                    }
                })
                .load();
    }


    /**
     * There is no landscape switch here, so only the NaN rule applies; finalPage appears only in
     * log messages.
     */
    public static void loadPdfView(RelativeLayout currentView, String pdfUrl, Page finalPage) {
        ((PDFView)currentView).fromUri(Uri.parse(pdfUrl)).swipeHorizontal(false)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Log.d("PDF","load error complete "+finalPage);
                    }
                })
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        Log.d("ZOOM","Position offset page1= "+positionOffset);
                        try {
                            // Any non-NaN offset blocks the outer pager's swiping, and NaN
                            // restores it.
                            if(!Float.isNaN(positionOffset)) {
                                ViewActivity.mViewPager.setPagingEnabled(false);
                            }else{
                                ViewActivity.mViewPager.setPagingEnabled(true);
                            }
                        }catch (Exception ex) { }
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        Log.d("PDF","load page complete "+finalPage);


                    }
                })
                .load();
    }

    /**
     * The object must be a LinearLayout page; any of the three ids may be absent from a given
     * layout, which is why each lookup is null-checked.
     */
    public static void destroyItem(Object object) {
        LinearLayout currentView = (LinearLayout)object;
        PDFView pdfview = currentView.findViewById(R.id.pdfView);
        PDFView pdfviewP = currentView.findViewById(R.id.pdfViewPair);
        PDFView pdfviewO = currentView.findViewById(R.id.pdfViewOdd);

        if(pdfview != null) {
            // recycle releases what the view holds for the loaded document, and invalidate
            // schedules a redraw of the emptied view.
            pdfview.recycle();
            pdfview.invalidate();
        }

        if(pdfviewP != null) {
            pdfviewP.recycle();
            pdfviewP.invalidate();
        }

        if(pdfviewO != null) {
            pdfviewO.recycle();
            pdfviewO.invalidate();
        }

    }
}
