package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A View that displays gifs.
 */
public class GifView extends View
{
    //Use 'loop forever' repeat count for gif.
    public static final int REPEAT_LOOP = -1;
    /**
     * Elapsed time is measured from this uptime value; it is reset on each repeat so playback time
     * restarts near zero.
     */
    private long _startTime;
    /**
     * Counts down by one each time the gif finishes; REPEAT_LOOP stays unchanged so the gif never
     * stops.
     */
    private int _repeatCount;
    private int _gifToPlayResourceId;
    private Movie _gifMovieBeingPlayed;
    public boolean alignBottom = false;

    //Store decoded gifs so nothing needs to be decoded again when a gif is played
    private Map<Integer, Movie> loadedGifMovies = new HashMap<>();
    /**
     * A key is present while its decode task runs, so a second request for the same resource
     * starts no second task.
     */
    private Map<Integer, GifLoadingTask> loadingGifMovies = new HashMap<>();

    public GifView(Context context) {
        super(context);
        setup();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    //Render in software
    private void setup() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Preloads a set of gif resources to speed up later playback of the gifs. Gifs played back with
     * {@link #playGifResource(int, int)} that were not preloaded will be decoded lazily when they are played.
     *
     * @param gifResources The resource ids of gifs that should be decoded
     */
    public void preloadGifResources(int[] gifResources) {
        for(int gifResourceId: gifResources){
            loadGifResource(gifResourceId);
        }
    }

    /**
     * Plays a gif resource with a given repeat count.
     *
     * @param gifToPlayResourceId The resource id of the gif to be played
     * @param repeatCount The amount of times to play the gif file. A value of -1 will play the gif forever
     */
    public void playGifResource(int gifToPlayResourceId, int repeatCount) {
        _gifToPlayResourceId = gifToPlayResourceId;
        _repeatCount = repeatCount;

        // A key is only added once decoding ends, so a missing key means not yet loaded; playback
        // then starts in onPostExecute if this id is still the requested one.
        if(!loadedGifMovies.containsKey(gifToPlayResourceId)){
            loadGifResource(gifToPlayResourceId);
        } else if (loadedGifMovies.get(gifToPlayResourceId) != null) {
            startPlayingMovie(loadedGifMovies.get(gifToPlayResourceId));
        }
    }

    /**
     * Returns the resource id of the gif most recently requested to play.
     *
     * @return The id of the requested resource
     */
    public int getGifToPlayResourceId() {
        return _gifToPlayResourceId;
    }

    private void loadGifResource(int gifResourceId) {

        if(gifResourceId == 0){
            //No resource to load
            return;
        }
        if(loadingGifMovies.containsKey(gifResourceId)){
            //Already in process of loading this resource
            return;
        }

        // The stream is opened here on the calling thread and handed to the task, which decodes it
        // on a pool thread.
        InputStream gifInputStream = getResources().openRawResource(gifResourceId);

        GifLoadingTask task  = new GifLoadingTask(this, gifResourceId);
        loadingGifMovies.put(gifResourceId, task);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gifInputStream);
    }

    private void startPlayingMovie(Movie gifMovieReference) {
        _gifMovieBeingPlayed = gifMovieReference;
        // Frame time in getCurrentGifTime is measured from this point, so every new movie starts
        // at its first frame.
        _startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (_gifMovieBeingPlayed != null) {
            // The smaller of the two ratios fits the whole gif inside the view and keeps its
            // aspect ratio. For example, a 100x50 gif in a 300x300 view scales by 3.
            float scale = Math.min((float) canvas.getHeight() / (float)_gifMovieBeingPlayed.height(),
                            (float)canvas.getWidth() / (float)_gifMovieBeingPlayed.width());
            canvas.save();
            canvas.scale(scale, scale);
            float movieWidthScaled = _gifMovieBeingPlayed.width() * scale;
            // Centers horizontally. This value is in device pixels, so it is divided by the scale
            // before drawing on the scaled canvas.
            float drawTo = (canvas.getWidth() - movieWidthScaled) / 2;
            if (drawTo < 0) drawTo = 0;
            float movieHeightScaled = _gifMovieBeingPlayed.height() * scale;
            float drawToVertical = 0;
            if (alignBottom) {
                // The movie sits against the bottom edge only when alignBottom is set; otherwise
                // it stays at the top.
                drawToVertical = canvas.getHeight() - movieHeightScaled;
                if (drawToVertical < 0) drawToVertical = 0;
            }
            int currentAnimationTime = getCurrentGifTime();
            _gifMovieBeingPlayed.setTime(currentAnimationTime);
            _gifMovieBeingPlayed.draw(canvas, drawTo / scale, drawToVertical / scale);
            canvas.restore();
            // Asks for another frame at once, so the view redraws for as long as a movie is set,
            // even after a non-repeating gif has stopped.
            invalidate();
        }
    }

    private int getCurrentGifTime() {
        long timeSinceMovieStart = SystemClock.uptimeMillis() - _startTime;

        // The duration is in milliseconds. For example, a 1000 ms gif counts as finished once 1000
        // ms have passed since _startTime.
        boolean playerHasFinishedPlaying = timeSinceMovieStart >= _gifMovieBeingPlayed.duration();

        if (playerHasFinishedPlaying){
            if(_repeatCount > 0 || _repeatCount == REPEAT_LOOP) {
                _repeatCount = _repeatCount == REPEAT_LOOP ? REPEAT_LOOP : _repeatCount-1;
                // Keeps the overshoot past the end for this frame. For example, 1030 ms into a
                // 1000 ms gif draws frame time 30.
                timeSinceMovieStart = timeSinceMovieStart - _gifMovieBeingPlayed.duration();
                // The new start time leaves out the overshoot, so the next frame can step back
                // slightly.
                _startTime = SystemClock.uptimeMillis();
            } else {
                // If the movie is done and we don't want to repeat it, then stop the movie
                // at the end so that it doesn't loop
                return _gifMovieBeingPlayed.duration();
            }
        }

        return (int) timeSinceMovieStart;
    }

    /**
     * Cleans up references to gifs and release resources as necessary.
     */
    public void release(){
        if(loadingGifMovies != null){
            for(Integer movieResource: loadingGifMovies.keySet()) {
                GifLoadingTask task = loadingGifMovies.get(movieResource);
                if (task != null) {
                    task.cancel(true);
                }
                // The value is set to null, not removed, so iterating keySet throws no
                // ConcurrentModificationException.
                loadingGifMovies.put(movieResource, null);
            }
            // After release both maps are null, so loading or playing again on this view would
            // throw.
            loadingGifMovies = null;
        }
        _gifMovieBeingPlayed = null;
        loadedGifMovies = null;
    }

    private static class GifLoadingTask extends  AsyncTask<InputStream, Void, Movie> {
        /**
         * Held weakly so a running decode does not keep a destroyed view in memory.
         */
        private WeakReference<GifView> _gifViewReference;
        private int _loadingGifResourceId;

        GifLoadingTask(GifView gifViewReference, int loadingResourceId){
            _gifViewReference = new WeakReference<>(gifViewReference);
            _loadingGifResourceId = loadingResourceId;
        }

        @Override
        protected Movie doInBackground(InputStream... gifInputStream) {
            Movie movie = Movie.decodeStream(gifInputStream[0]);
            gifInputStream[0] = null;
            return movie;
        }


        @Override
        protected void onPostExecute(Movie movie) {
            super.onPostExecute(movie);
            GifView gifViewReference = _gifViewReference.get();
            if(gifViewReference != null) {

                gifViewReference.loadedGifMovies.put(_loadingGifResourceId, movie);
                gifViewReference.loadingGifMovies.remove(_loadingGifResourceId);

                // Starts playback only if this resource is still the one last requested, so an
                // earlier decode finishing late cannot replace a newer choice.
                if (gifViewReference.getGifToPlayResourceId() == _loadingGifResourceId)  {
                    gifViewReference.startPlayingMovie(movie);
                }
            }

        }
    }

}
