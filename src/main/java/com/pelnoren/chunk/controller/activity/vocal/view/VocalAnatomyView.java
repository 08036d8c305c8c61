/*
 * Shows up to four labelled body-part callouts from a list of DiagnoseInfo and animates a
 * three-layer wave next to each part that is shown. Slot i of every array holds the views of the
 * part whose id is i + 1. refreshView shows the listed parts, fills in their texts and collects
 * the three wave layers from each part's LayerDrawable background. A self-reposting runnable on a
 * main-thread handler then steps through three phases that reveal one, two, then all three layers.
 * Attaching restarts that loop when a list is set, and detaching clears every pending post and
 * message.
 */
package com.pelnoren.chunk.controller.activity.vocal.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.controller.activity.vocal.model.DiagnoseInfo;
import com.pelnoren.party.R;

import java.util.List;
import java.util.TimerTask;

public class VocalAnatomyView extends FrameLayout {

    /**
     * One slot per part, indexed by part id minus one: 0 header, 1 neck, 2 belly, 3 chest,
     * matching the layout ids bound in init.
     */
    private final View[] bodyViews = new View[4];
    private final View[] waveViews = new View[4];
    private final View[] lineViews = new View[4];
    /**
     * init sets slot 1 to null, so every use must check for null.
     */
    private final DiagonalView[] diagonalViews = new DiagonalView[4];
    private final BaseTextView[] nameViews = new BaseTextView[4];
    private final BaseTextView[] disViews = new BaseTextView[4];

    /**
     * Wave layers per part, filled by refreshView; the handler skips null slots, so parts that no
     * refresh has shown are left alone.
     */
    private final Drawable[] waveDrawables1 = new Drawable[4];
    private final Drawable[] waveDrawables2 = new Drawable[4];
    private final Drawable[] waveDrawables3 = new Drawable[4];
    /**
     * Colour applied to every line and diagonal, both in init and again in refreshView.
     */
    private final int colorY1 = 0xff4bedd8;
    /**
     * Step counter for the wave loop, where sort % 3 picks the phase; it is never reset, so a
     * restarted loop resumes from the phase where it stopped.
     */
    int sort = 0;
    private List<DiagnoseInfo> list;
    /**
     * Bound to the main looper, so the alpha changes run on the UI thread.
     */
    private final Handler handler;
    private TimerTask task;

    public VocalAnatomyView(Context context) {
        this(context, null);
    }

    public VocalAnatomyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VocalAnatomyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // task reads handler only when it runs, which is after the constructor assigns it below.
        // Each run sends phase sort % 3, advances sort and reposts itself. Because sort is already
        // incremented when the delay is chosen, phases 0 and 1 are followed by 300 ms and phase 2
        // by 900 ms. One cycle therefore takes 1500 ms, with all three layers held the longest.
        task = new TimerTask() {
            @Override
            public void run() {
                int what = sort % 3;
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
                sort++;
                handler.postDelayed(this, sort % 3 == 0 ? 900 : 300);
            }
        };

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Phase 0 shows only layer 1, phase 1 shows layers 1 and 2, and phase 2 shows all
                // three; hidden layers get alpha 0.
                switch (msg.what) {
                    case 0:
                        for (Drawable drawable : waveDrawables1) {
                            if (drawable != null) {
                                drawable.setAlpha(255);
                            }
                        }
                        for (Drawable drawable : waveDrawables2) {
                            if (drawable != null) {
                                drawable.setAlpha(0);
                            }
                        }

                        for (Drawable drawable : waveDrawables3) {
                            if (drawable != null) {
                                drawable.setAlpha(0);
                            }
                        }
                        break;
                    case 1:
                        for (Drawable drawable : waveDrawables1) {
                            if (drawable != null) {
                                drawable.setAlpha(255);
                            }
                        }
                        for (Drawable drawable : waveDrawables2) {
                            if (drawable != null) {
                                drawable.setAlpha(255);
                            }
                        }
                        for (Drawable drawable : waveDrawables3) {
                            if (drawable != null) {
                                drawable.setAlpha(0);
                            }
                        }
                        break;
                    case 2:
                        for (Drawable drawable : waveDrawables1) {
                            if (drawable != null) {
                                drawable.setAlpha(255);
                            }
                        }

                        for (Drawable drawable : waveDrawables2) {
                            if (drawable != null) {
                                drawable.setAlpha(255);
                            }
                        }
                        for (Drawable drawable : waveDrawables3) {
                            if (drawable != null) {
                                drawable.setAlpha(255);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        init(context);
    }

    /**
     * Inflates the layout into this view and binds each part's views to its slot, giving every
     * part a default wave background and the line colour; all parts start hidden.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_vocal_anatomy, this, true);

        bodyViews[0] = findViewById(R.id.header_layout);
        waveViews[0] = findViewById(R.id.header_wave);
        lineViews[0] = findViewById(R.id.header_line);
        diagonalViews[0] = findViewById(R.id.header_diagonal);
        waveViews[0].setBackgroundResource(R.drawable.shape_wave_r);
        lineViews[0].setBackgroundColor(colorY1);
        diagonalViews[0].setColor(colorY1);
        nameViews[0] = findViewById(R.id.header_name_tv);
        disViews[0] = findViewById(R.id.header_dis_tv);

        bodyViews[1] = findViewById(R.id.neck_layout);
        waveViews[1] = findViewById(R.id.neck_wave);
        lineViews[1] = findViewById(R.id.neck_line);
        diagonalViews[1] = null;
        waveViews[1].setBackgroundResource(R.drawable.shape_wave_g);
        lineViews[1].setBackgroundColor(colorY1);
        nameViews[1] = findViewById(R.id.neck_name_tv);
        disViews[1] = findViewById(R.id.neck_dis_tv);

        bodyViews[3] = findViewById(R.id.chest_layout);
        waveViews[3] = findViewById(R.id.chest_wave);
        lineViews[3] = findViewById(R.id.chest_line);
        diagonalViews[3] = findViewById(R.id.chest_diagonal);
        waveViews[3].setBackgroundResource(R.drawable.shape_wave_y);
        lineViews[3].setBackgroundColor(colorY1);
        diagonalViews[3].setColor(colorY1);
        nameViews[3] = findViewById(R.id.chest_name_tv);
        disViews[3] = findViewById(R.id.chest_dis_tv);

        bodyViews[2] = findViewById(R.id.belly_layout);
        waveViews[2] = findViewById(R.id.belly_wave);
        lineViews[2] = findViewById(R.id.belly_line);
        diagonalViews[2] = findViewById(R.id.belly_diagonal);
        waveViews[2].setBackgroundResource(R.drawable.shape_wave_y);
        lineViews[2].setBackgroundColor(colorY1);
        diagonalViews[2].setColor(colorY1);
        nameViews[2] = findViewById(R.id.belly_name_tv);
        disViews[2] = findViewById(R.id.belly_dis_tv);

        for (View bodyView : bodyViews) {
            bodyView.setVisibility(GONE);
        }

    }

    /**
     * With refresh false the list is only stored and the views are left as they are, though a
     * later attach still restarts the wave loop because the list is non-null.
     */
    public void setData(List<DiagnoseInfo> list, boolean refresh) {
        this.list = list;
        if (refresh) {
            refreshView();
        }
    }

    public void setData(List<DiagnoseInfo> list) {
        setData(list, true);
    }

    /**
     * Hides every part, then shows each part named in the list, skipping null entries. A part id
     * must be 1 to 4, since after subtracting one it indexes the four-slot arrays. Each shown part
     * gets the shape_wave_g background and its name and text. Its three layers are then read from
     * that background, which must be a LayerDrawable holding wave1, wave2 and wave3.
     */
    private void refreshView() {
        for (View bodyView : bodyViews) {
            bodyView.setVisibility(GONE);
        }
        if (list != null) {
            for (DiagnoseInfo info : list) {
                if (info != null) {
                    DiagnoseInfo.BodyPartsEnum part = info.getDiagnoseId();
                    bodyViews[part.getId() - 1].setVisibility(VISIBLE);
                    waveViews[part.getId() - 1].setBackgroundResource(R.drawable.shape_wave_g);
                    lineViews[part.getId() - 1].setBackgroundColor(colorY1);
                    if (diagonalViews[part.getId() - 1] != null) {
                        diagonalViews[part.getId() - 1].setColor(colorY1);
                    }

                    nameViews[part.getId() - 1].setText(part.getName());
                    disViews[part.getId() - 1].setText(info.getText());

                    LayerDrawable drawable = (LayerDrawable) waveViews[part.getId() - 1].getBackground();
                    waveDrawables1[part.getId() - 1] = drawable.findDrawableByLayerId(R.id.wave1);
                    waveDrawables2[part.getId() - 1] = drawable.findDrawableByLayerId(R.id.wave2);
                    waveDrawables3[part.getId() - 1] = drawable.findDrawableByLayerId(R.id.wave3);
                }
            }
            // Removing before posting keeps a single chain of runs when refreshView is called
            // repeatedly; the next phase follows 300 ms later.
            handler.removeCallbacks(task);
            handler.postDelayed(task, 300);
        }

    }

    /**
     * Restarts the animation loop when the view is attached again after a detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (list != null) {
            // Same removal before posting as in refreshView, so repeated attaches never start a
            // second chain.
            handler.removeCallbacks(task);
            handler.postDelayed(task, 300);
        }
    }

    /**
     * Stops the animation loop when the view is detached. task is kept, so a refresh or a later
     * attach can post it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        task.cancel();

    }
}
