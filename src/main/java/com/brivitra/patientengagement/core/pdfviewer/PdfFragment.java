package com.brivitra.patientengagement.core.pdfviewer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * PdfFragment is used for viewing a PDF file and saving the PDF document.
 * <p>
 * When displaying a PDF from a local file, the file is only deleted if {@code deleteAfterDisplay} is true.
 * <p>
 * When using a byte array, you are safe to pass in a temporary file and set {@code deleteAfterDisplay} to true.
 */
public class PdfFragment extends Fragment implements IComponentFragment, IOnPdfLoadListener, IOnPdfScrollChangeListener, Observer<File> {
    private static final int REQUEST_PERMISSIONS_CODE_WRITE_STORAGE = 100;

    // Fragment arguments
    private static final String KEY_PDF_URI = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_URI";
    private static final String KEY_TITLE = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_TITLE";
    private static final String KEY_DELETE_AFTER_DISPLAY = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_DELETE_AFTER_DISPLAY";
    // View tags
    private static final String TAG_PDF_VIEWER = "com.brivitra.patientengagement.core.pdf.PdfFragment#TAG_PDF_VIEWER";
    // View fields
    private View _loadingView;
    // Local fields
    private Uri _fileUri;
    private String _originalPdfLink;

    /**
     * Creates a new instance of the PdfFragment.
     *
     * @param uri       Uri of the PDF file
     * @param title     Title that this component should display
     * @param deleteAfterDisplay You usually want to pass in false. Set to true if you want the PDF file to be deleted after it's been viewed.
     *                           This should always be true if you're passing in byte arrays.
     * @return A new PdfFragment instance
     */
    @NonNull
    public static PdfFragment newInstance(@NonNull Uri uri, @Nullable String title, boolean deleteAfterDisplay) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_URI, uri);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_DELETE_AFTER_DISPLAY, deleteAfterDisplay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance of the PdfFragment.
     *
     * @param context {@link Context} used to save a temporary file to store for caching purposes.
     * @param bytes PDF document to be displayed as a byte array
     * @param title Title that this component should display
     * @param deleteAfterDisplay Set to true if you want the PDF file to be deleted after it's been viewed. This should always be true if you're passing in byte arrays.
     *
     * @return A new PdfFragment instance
     */
    public static PdfFragment newInstance(@NonNull Context context, @NonNull byte[] bytes, @Nullable String title, boolean deleteAfterDisplay) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        // Writes a second stream into a temp file in the cache directory; the stream created above
        // is only closed, never read.
        Uri tempPdfUri = PdfViewModel.byteStreamToTempFile(new ByteArrayInputStream(bytes), context.getCacheDir());
        try {
            byteArrayInputStream.close();
        } catch (IOException e) {
            // ByteArrayInputStream close doesn't actually do anything but let's catch the exception for safety
        }
        // The temp copy is left on disk unless deleteAfterDisplay is true.
        return newInstance(tempPdfUri, title, deleteAfterDisplay);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered before setUri so that a file the view model publishes is
        // delivered to onChanged.
        getViewModel().getPdfFileHolder().observe(this, this);
        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable(KEY_PDF_URI);
            getViewModel().setUri(uri, getContext());
            // Keeps the original link text so a failed download can offer to open it in a browser.
            _originalPdfLink = uri.toString();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_pdf_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _loadingView = view.findViewById(R.id.wp_pdf_display_loading);

        if (getArguments() != null && getComponentHost() != null) {
            String title = getArguments().getString(KEY_TITLE);
            if (!StringUtils.isNullOrWhiteSpace(title)) {
                getComponentHost().setComponentTitle(title);
            }
        }

        // Try getting the pdf file from the view model. If it's available, then display it,
        // otherwise, show a loading view.
        File pdfFile = getViewModel().getPdfFileHolder().getValue();
        if (pdfFile != null && pdfFile.exists()) {
            onFileReady(Uri.fromFile(pdfFile));
        } else if (_loadingView != null) {
            _loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChanged(File pdfFile) {
        // A null file from the view model is treated as a download failure.
        if (pdfFile == null) {
            onError(PdfErrorCode.DOWNLOAD_FAILED);
            return;
        }
        Uri pdfUri = Uri.fromFile(pdfFile);
        if (pdfUri != null) {
            onFileReady(pdfUri);
        }
    }

    @Override
    public void onLoaded() {
        // Rendering callbacks can arrive after detach; stopping here avoids touching views or the
        // view model with no host.
        if (!isAdded()) {
            return;
        }
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }

        // Deletion waits until the PDF has loaded, so the renderer never loses its file while it
        // is still opening it.
        if (getArguments() != null && getArguments().getBoolean(KEY_DELETE_AFTER_DISPLAY)) {
            getViewModel().deleteFile();
        }
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        if (isAdded()) {
            if (_loadingView != null) {
                _loadingView.setVisibility(View.GONE);
            }
        }

        // The download offer needs _fileUri, which is only set once onFileReady has run; before
        // that this error shows nothing.
        if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED) {
            if (_fileUri != null) {
                AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(getContext(),
                        ContextProvider.get().getContext(),
                        getString(R.string.wp_pdf_download_title),
                        getString(R.string.wp_pdf_download_message, ContextProvider.get().getContext().getOrganization().getMyChartBrandName()),
                        true);
                alertDialogFragment.addPositiveButton(getString(R.string.wp_pdf_yes_download), (dialog, which) -> {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The user wants to download the PDF but doesn't have storage permission. Lets request storage permission.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE_WRITE_STORAGE);
                    } else {
                        // Storage permission granted. Download PDF.
                        DeviceUtil.savePdfToDownloads(getContext(), _fileUri);
                    }
                });
                alertDialogFragment.addNegativeButton(getString(R.string.wp_generic_cancel), (dialog, which) -> { });
                alertDialogFragment.show(getFragmentManager(), null);
            } }
        else if (errorCode == PdfErrorCode.DOWNLOAD_FAILED && _originalPdfLink != null) {
            final Context context = getContext();
            if (context == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.wp_pdf_download_error))
                    .setMessage(context.getString(R.string.wp_core_mychartweb_opennewapp, _originalPdfLink))
                    .setPositiveButton(context.getString(R.string.wp_core_mychartweb_opennewapp_yes),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    WebUtil.launchBrowser(getActivity(), _originalPdfLink);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }).setNegativeButton(context.getString(R.string.wp_core_mychartweb_opennewapp_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // The arrays are empty when the permission request was interrupted
        if (requestCode == REQUEST_PERMISSIONS_CODE_WRITE_STORAGE && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Result for requesting storage permission
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Download granted. Store PDF.
                DeviceUtil.savePdfToDownloads(getContext(), _fileUri);
            } else {
                // The user has denied storage permission. Show them an error to explain what happened.
                ToastUtil.makeErrorText(getContext(), R.string.wp_pdf_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRetainedConfigurationChange() {
        PdfViewerFragment pdfViewerFragment = getViewerFragment();
        if (pdfViewerFragment != null) {
            pdfViewerFragment.refreshView();
        }
    }

    /**
     * Use the given Uri.
     *
     * @param uri Uri provided to open in the pdf renderer
     */
    private void onFileReady(@NonNull Uri uri) {
        // The LiveData can deliver after the view is destroyed; adding a child fragment then would
        // have no container.
        if (getView() == null) {
            // The fragment was destroyed.
            return;
        }
        _fileUri = uri;

        PdfViewerFragment existingViewerFragment = getViewerFragment();
        // The child is found by tag so a recreated fragment reuses the retained viewer rather than
        // adding a second one.
        if (existingViewerFragment == null) {
            addViewerFragment(uri);
        } else {
            existingViewerFragment.reloadPdfFile(uri);
        }
    }

    @Nullable
    private PdfViewerFragment getViewerFragment() {
        return (PdfViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_PDF_VIEWER);
    }

    private void addViewerFragment(Uri uri) {
        PdfViewerFragment fragment = PdfViewerFragment.newInstance(uri);
        getChildFragmentManager().beginTransaction()
                .add(R.id.wp_pdf_viewer, fragment, TAG_PDF_VIEWER)
                .commit();
    }

    private PdfViewModel getViewModel() {
        // Scoped to this fragment, so the file survives configuration changes for as long as this
        // fragment does.
        return ViewModelProviders.of(this).get(PdfViewModel.class);
    }

    @Override
    public boolean handleBackNavigation() {
        return false;
    }

    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        } else {
            return null;
        }
    }

    @Override
    public void onScrollChanged(int scrollDelta) {
        // With no component host, scrolls are forwarded to the activity if it listens; with a
        // host, only downward scrolls collapse the toolbar.
        if (getComponentHost() == null) {
            if (getActivity() instanceof IOnPdfScrollChangeListener) {
                ((IOnPdfScrollChangeListener) getActivity()).onScrollChanged(scrollDelta);
            }
        } else if (scrollDelta > 0) {
            getComponentHost().setToolBarExpanded(false);
        }
    }
}
