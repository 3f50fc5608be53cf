package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An ImageView that asynchronously loads images and applies the
 * appropriate processing to them.
 */
public class ImageLoaderImageView extends RelativeLayout implements IImageLoaderListener {
    /**
     * A listener that will be notified when an image fails to load.
     */
    public interface IImageLoadingListener {
        void onFailedToLoadImage();
    }

    /**
     * An interface used to process images.
     */
    public interface IImageProcessor {
        Drawable processImage(BitmapDrawable image);
    }

    private final ImageView _imageView;
    private final ProgressBar _loadingIndicator;
    private IImageProcessor _imageProcessor;
    private IImageDataSource _source;
    private Drawable _failedToLoadImage;
    private IImageLoadingListener _loadingListener;
    private int _maxWidthPx;
    /**
     * Set once a loaded image is shown, so setMaxWidth can resize right away; before that the size
     * is applied when loading ends.
     */
    private boolean _imageLoaded;

    /**
     * Set the image of this ImageLoaderImageView.
     * @param drawable The drawable to set the image to.
     */
    public void setImage(Drawable drawable) {
        _source = null;
        _imageView.setImageDrawable(drawable);
        hideLoadingIndicator();
    }

    /**
     * A helper used to asynchronously load the image from the given source and automatically process the image.
     * @param source The source of the image to load.
     * @param patientContext The PatientContext to load the image with.
     * @param failedToLoadDrawable The drawable to load if the image fails to load.
     * @param placeholderImage A placeholder image to load while this image is loading.
     * @param imageProcessor A processor to process the image.
     */
    public void setImage(IImageDataSource source,
                         PatientContext patientContext,
                         Drawable failedToLoadDrawable,
                         Drawable placeholderImage,
                         IImageProcessor imageProcessor) {
        setImage(source, patientContext, failedToLoadDrawable, placeholderImage, imageProcessor, true);
    }


    /**
     * A helper used to asynchronously load the image from the given source and automatically process the image.
     * @param source The source of the image to load.
     * @param patientContext The PatientContext to load the image with.
     * @param failedToLoadDrawable The drawable to load if the image fails to load.
     * @param placeholderImage A placeholder image to load while this image is loading.
     * @param imageProcessor A processor to process the image.
     * @param showLoadingIndicator Whether or not a loading spinner should be shown while the image is loading.
     */
    public void setImage(IImageDataSource source,
                         PatientContext patientContext,
                         Drawable failedToLoadDrawable,
                         Drawable placeholderImage,
                         IImageProcessor imageProcessor,
                         boolean showLoadingIndicator) {
        // The placeholder is shown at once, even when the source is null.
        _imageView.setImageDrawable(placeholderImage);
        _source = source;
        _failedToLoadImage = failedToLoadDrawable;
        _imageProcessor = imageProcessor;

        if(source != null){
            if (showLoadingIndicator) {
                showLoadingIndicator();
            }

            ImageLoader.loadImage(getContext(), source, this, patientContext);
        } else {
            // A null source reports failure straight away, so the failure drawable and listener
            // run in the same call.
            onImageLoadFailed(source);
        }
    }

    /**
     * Sets a listener that will be notified when an image fails to load.
     * @param listener The listener to set.
     */
    public void setLoadingListener(IImageLoadingListener listener) {
        _loadingListener = listener;
    }

    public ImageLoaderImageView(final Context context) {
        super(context);
        _imageView = new ImageView(getContext());
        _loadingIndicator = new ProgressBar(getContext());
        setupView();
    }

    public ImageLoaderImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _imageView = new ImageView(getContext());
        _loadingIndicator = new ProgressBar(getContext());
        setupView();
    }

    public ImageLoaderImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        _imageView = new ImageView(getContext());
        _loadingIndicator = new ProgressBar(getContext());
        setupView();
    }

    public ImageLoaderImageView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        _imageView = new ImageView(getContext());
        _loadingIndicator = new ProgressBar(getContext());
        setupView();
    }

    /**
     * Sets the {@link android.widget.ImageView.ScaleType} of the contained {@link ImageView}
     * @param scaleType The {@link android.widget.ImageView.ScaleType} to set
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        _imageView.setScaleType(scaleType);
    }


    /**
     * Sets the maximum width of the image
     * @param maxWidth The maximum width in pixels.
     */
    public void setMaxWidth(int maxWidth) {
        _maxWidthPx = maxWidth;

        if (_imageLoaded) {
            updateLayout();
        }
    }

    private void setupView() {
        RelativeLayout.LayoutParams fillParentLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageView.setLayoutParams(fillParentLayout);
        _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(_imageView);
        // The same params object is shared with the image view, so both children fill this layout.
        _loadingIndicator.setLayoutParams(fillParentLayout);
        _loadingIndicator.setIndeterminate(true);
        addView(_loadingIndicator);
        // INVISIBLE keeps the spinner's layout space, while hiding it later uses GONE.
        _loadingIndicator.setVisibility(View.INVISIBLE);
    }

    private void showLoadingIndicator(){
        _loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator(){
        _loadingIndicator.setVisibility(View.GONE);
    }

    private void updateLayout() {
        if (_maxWidthPx > 0) {
            Drawable imageDrawable = _imageView.getDrawable();

            if (imageDrawable != null) {
                // A drawable with no intrinsic size gives -1 for both width and height, so the
                // ratio is positive; it is only rejected when exactly one side is -1. A zero
                // height gives an infinite ratio.
                float aspectRatio = (float) imageDrawable.getIntrinsicWidth() / (float) imageDrawable.getIntrinsicHeight();

                if (aspectRatio > 0) {
                    // Height follows from the width cap and the ratio. For example, a 400px cap on
                    // a 2:1 image gives 200px.
                    float maxHeight = (float) _maxWidthPx / aspectRatio;
                    LayoutParams layoutParams = new LayoutParams(_maxWidthPx, (int) maxHeight);
                    _imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public void onImageLoaded(BitmapDrawable result, IImageDataSource imageDataSource) {
        // Compared by identity: only the source object passed in the latest setImage counts.
        if (_source != imageDataSource) {
            // We started loading this image, but it's no longer set as our source.
            // Don't update our image to not race with whatever else is now trying to load an image
            return;
        }

        hideLoadingIndicator();

        Drawable resultImage;
        if (_imageProcessor != null) {
            // The processor works on a mutated copy, so changing it leaves other drawables from
            // the same constant state as they were.
            BitmapDrawable resultImageCopy = (BitmapDrawable) result.getConstantState().newDrawable().mutate();
            resultImage = _imageProcessor.processImage(resultImageCopy);
        } else {
            resultImage = result;
        }
        _imageView.setImageDrawable(resultImage);
        _imageLoaded = true;
        updateLayout();
    }

    @Override
    public void onImageLoadFailed(IImageDataSource imageDataSource) {
        if (_source != imageDataSource) {
            // We started loading this image, but it's no longer set as our source.
            // Don't update our image to not race with whatever else is now trying to load an image
            return;
        }

        if (_loadingListener != null) {
            _loadingListener.onFailedToLoadImage();
        }

        hideLoadingIndicator();
        _imageView.setImageDrawable(_failedToLoadImage);
    }


}
