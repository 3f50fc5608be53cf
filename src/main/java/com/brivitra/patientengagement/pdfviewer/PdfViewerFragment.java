/*
 * Renders a local PDF into a vertical list of page images inside a scroll view built in code. The
 * file comes from the arguments, or later from reloadPdfFile. Each render throws away the old
 * pages and draws every page again at the scroll view's current width. If the parent fragment
 * implements IOnPdfLoadListener it learns the outcome, and if it implements
 * IOnPdfScrollChangeListener it gets vertical scroll deltas.
 */
package com.brivitra.patientengagement.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.pdfviewer.PdfErrorCode;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import java.io.File;
import java.io.IOException;

/**
 * Shows a local PDF file page under page, each page drawn to the width of the view. Its parent
 * fragment is told when the file is shown or fails, and of scrolling.
 */
public class PdfViewerFragment extends Fragment {
    /**
     * Arguments key for the file Uri; reloadPdfFile overwrites it so that a recreated fragment
     * reads the newest file.
     */
    private static final String KEY_URI = "PdfViewerFragment#KEY_URI";

    private ScrollView _scrollView;
    /**
     * Null until onCreateView, which makes refreshView do nothing before then.
     */
    private LinearLayout _pages;
    private Uri _uri;

    public static PdfViewerFragment newInstance(Uri uri) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _scrollView = new ScrollView(inflater.getContext());
        _pages = new LinearLayout(inflater.getContext());
        _pages.setOrientation(LinearLayout.VERTICAL);
        _scrollView.addView(_pages);
        // The delta is positive when scrolling down the document; for example, y of 300 after 200
        // gives 100.
        _scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (getParentFragment() instanceof IOnPdfScrollChangeListener) {
                ((IOnPdfScrollChangeListener) getParentFragment()).onScrollChanged(y - oldY);
            }
        });
        return _scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _uri = getArguments() == null ? null : getArguments().getParcelable(KEY_URI);
        // Posted so the first render runs after layout, when the scroll view has a real width.
        view.post(this::refreshView);
    }

    public void reloadPdfFile(Uri uri) {
        _uri = uri;
        if (getArguments() != null) {
            // Stored in the arguments as well, since the arguments are what the fragment reads
            // again when it is recreated.
            getArguments().putParcelable(KEY_URI, uri);
        }
        refreshView();
    }

    public void refreshView() {
        if (_pages == null || _uri == null) {
            return;
        }
        _pages.removeAllViews();
        // Before layout the width is 0; the floor of 1 keeps Bitmap.createBitmap from failing on a
        // zero width.
        int width = Math.max(_scrollView.getWidth(), 1);
        // Only the Uri's path is used, so it must name a local file. The descriptor and the
        // renderer both close when the block ends.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(_uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one page open at a time, so each page closes before the
                // next one opens.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio in integer math, with a floor of 1.
                    // For example, a 612 by 792 page at width 1080 gives 1080*792/612 = 1397.
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                    // Filled with white first so that areas the page does not paint do not show
                    // through.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView pageView = new ImageView(getContext());
                    pageView.setAdjustViewBounds(true);
                    pageView.setImageBitmap(bitmap);
                    _pages.addView(pageView);
                }
            }
        } catch (IOException | RuntimeException e) {
            notifyListener(PdfErrorCode.VERSION_NOT_SUPPORTED);
            return;
        }
        // Reached only when every page has rendered.
        notifyListener(null);
    }

    private void notifyListener(@Nullable PdfErrorCode error) {
        // If the parent does not implement the listener, the outcome is not reported.
        if (getParentFragment() instanceof IOnPdfLoadListener) {
            IOnPdfLoadListener listener = (IOnPdfLoadListener) getParentFragment();
            if (error == null) {
                listener.onLoaded();
            } else {
                listener.onError(error);
            }
        }
    }
}
