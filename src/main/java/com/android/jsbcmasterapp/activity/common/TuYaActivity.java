/*
 * Loads the capture at the given path and puts a DoodleView over it. On done, it writes the drawn
 * copy as a PNG in the capture's folder and adds it to the gallery, then either opens the share
 * chooser or shows the saved path in a toast. The view keeps the original bitmap untouched and
 * draws into a mutable copy, so clearing just makes a fresh copy. Touch points are mapped from
 * view to bitmap coordinates through the inverse of the fit matrix, so strokes land on the picture
 * wherever it is drawn.
 */
package com.android.jsbcmasterapp.activity.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.example.community.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Doodle on a screen capture: shows the picture at the extra "image_path" and lets the user draw
 * on it with a finger. 完成 saves the drawing as a new picture named for the post "globalId"
 * (beside the capture and in the gallery), offers it to Android's share sheet and returns its
 * path as the result.
 */
public class TuYaActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Null when the picture failed to load, which is why the clear and done clicks check it.
     */
    private DoodleView doodleView;
    private String imagePath;
    private String globalId;

    @Override
    protected int getContentViews() {
        return R.layout.comm_activity_tuya;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        imagePath = getIntent().getStringExtra("image_path");
        // Read as an Object so a numeric or a string extra both work, e.g. 42 becomes "42"; with
        // no extras the id is empty.
        Object id = getIntent().getExtras() != null ? getIntent().getExtras().get("globalId") : null;
        globalId = id != null ? String.valueOf(id) : "";
        // A missing path or an unreadable file gives null, and the screen closes with a toast
        // before any view is built.
        Bitmap bitmap = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
        if (bitmap == null) {
            ToastUtils.showShort(this, getString(R.string.comm_tuya_load_failed));
            finish();
            return;
        }
        doodleView = new DoodleView(this, bitmap);
        ((FrameLayout) findViewById(R.id.tuya_container)).addView(doodleView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tuya_cancel).setOnClickListener(this);
        findViewById(R.id.tuya_clear).setOnClickListener(this);
        findViewById(R.id.tuya_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tuya_cancel) {
            finish();
        } else if (id == R.id.tuya_clear) {
            if (doodleView != null) {
                doodleView.clear();
            }
        } else if (id == R.id.tuya_done) {
            if (doodleView != null) {
                save(doodleView.getBitmap());
            }
        }
    }

    private void save(Bitmap bitmap) {
        // The timestamp keeps repeated saves for the same post apart, e.g. tuya_42_<millis>.png.
        String name = "tuya_" + globalId + "_" + System.currentTimeMillis();
        // The file goes beside the capture, so the capture's folder must be writable.
        File file = new File(new File(imagePath).getParentFile(), name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(this, getString(R.string.comm_tuya_save_failed));
            // On a write failure the activity stays open, so the user can try again.
            return;
        }
        String uri = null;
        try {
            // The gallery copy is separate from the file; if inserting fails, uri stays null and
            // sharing is skipped.
            uri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is set before the chooser opens, so the caller gets the file path whether or
        // not the user shares.
        setResult(RESULT_OK, new Intent().putExtra("image_path", file.getAbsolutePath()).putExtra("globalId", globalId));
        if (uri != null) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            startActivity(Intent.createChooser(share, getString(R.string.comm_tuya_share)));
        } else {
            ToastUtils.showShort(this, getString(R.string.comm_tuya_saved) + file.getAbsolutePath());
        }
        finish();
    }

    /**
     * Shows the picture fitted into the view and draws the finger's strokes into a copy of it.
     */
    static class DoodleView extends View {
        /**
         * The untouched picture; clear() copies it afresh.
         */
        private final Bitmap source;
        /**
         * The drawn copy, replaced together with its canvas in clear().
         */
        private Bitmap bitmap;
        private Canvas canvas;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matrix = new Matrix();
        /**
         * Maps touch points in view pixels back to bitmap pixels.
         */
        private final Matrix inverse = new Matrix();
        /**
         * The previous touch point in bitmap coordinates, the start of the next line segment.
         */
        private final float[] last = new float[2];

        DoodleView(Context context, Bitmap source) {
            super(context);
            this.source = source;
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The stroke scales with the picture: 1% of its width, at least 4 px, so a picture
            // 1080 px wide gets a 10.8 px stroke.
            paint.setStrokeWidth(Math.max(4, source.getWidth() / 100f));
            clear();
        }

        void clear() {
            // The copy must be mutable for a Canvas to draw on it.
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
            invalidate();
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the bitmap inside the view, keeping its aspect ratio and centring it; e.g. a
            // 1080x1920 picture in a 540x1200 view scales by 0.5 to 540x960 and sits 120 px down.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(bitmap, matrix, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            // Converts the touch from view to bitmap pixels; with the matrix above, view point
            // (270, 600) maps to (540, 960).
            inverse.mapPoints(point);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A tap on its own leaves a dot.
                    canvas.drawPoint(point[0], point[1], paint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move joins the previous point to this one.
                    canvas.drawLine(last[0], last[1], point[0], point[1], paint);
                    break;
                default:
                    // Other actions, such as lifting the finger, draw nothing and leave last
                    // unchanged; returning true keeps the gesture coming here.
                    return true;
            }
            last[0] = point[0];
            last[1] = point[1];
            invalidate();
            return true;
        }
    }
}
