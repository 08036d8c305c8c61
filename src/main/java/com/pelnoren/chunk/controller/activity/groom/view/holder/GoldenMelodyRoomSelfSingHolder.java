/*
 * Drives the singing panel shown to the local singer: song title, lyrics, pitch view, a progress
 * lamp, a loopback toggle, a collect button, tips and an optional remove-mic overlay. A new song
 * starts with update(), which resets every widget to position zero. After that, updateProgress and
 * updateMidiScore feed playback position and pitch data while singing runs. Clicks go to the
 * listener given to setListener, which is read at click time, so it may be set or replaced after
 * the views exist. The remove-mic overlay is inflated lazily by showRemoveMicButton and torn down
 * both on each update and when the root view leaves the window.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.widget.MuteLampView;
import com.pelnoren.chunk.app.widget.intonation.v2.MidiView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GoldenMelodyRoomSelfSingHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {


	/**
	 * Created together with the remove-mic view and cleared with it, so its lifetime matches that
	 * view.
	 */
	private OnBaseClickListener mRemoveMicClickListener;
	private MidiView goldenMelodyRoomSelfSingHolder_iv_midi;
	private LyricView3 goldenMelodyRoomSelfSingHolder_lv_lyric;
	private TextView goldenMelodyRoomSelfSingHolder_tv_title;
	private LinearLayout goldenMelodyRoomSelfSingHolder_ll_loopBack;
	private ImageView goldenMelodyRoomSelfSingHolder_iv_loopBack;
	private MuteLampView goldenMelodyRoomSelfSingHolder_mlv_muteLamp;
	/**
	 * Non-null only while the remove-mic overlay exists; null means the next show inflates a fresh
	 * copy.
	 */
	private View goldenMelodyRoomSelfSingHolder_v_removeMic;
	private GoldenMelodyRoomSelfSingHolderListener mListener;
	private LinearLayout goldenMelodyRoomSelfSingHolder_ll_collect;
	private TextView goldenMelodyRoomSelfSingHolder_tv_collect;
	private ImageView goldenMelodyRoomSelfSingHolder_iv_collect;
	/**
	 * Shown when someone else is singing and hidden while the local user sings.
	 */
	private View goldenMelodyRoomSelfSingHolder_ll_tips;

	public GoldenMelodyRoomSelfSingHolder(FrameLayout rootView) {
		super(rootView);
	}


	public void setListener(GoldenMelodyRoomSelfSingHolderListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Resets the panel for a new song; call it before updateProgress. The lamp's offset is
	 * computed so that the lamp fills up just as the first lyric line begins. For example, if the
	 * first sentence starts at 5000 and the lamp max is 3000, the offset is 2000; a start of 2000
	 * with the same max gives 0.
	 */
	public void update(BaseUserEntity singer, int changType, int changeID, String songID, String songName, NewLyricInfo lyric, MidiNote[] midis, boolean isLoopbackOn, boolean selfSinging,long beginTime ,int collectStatus) {
		goldenMelodyRoomSelfSingHolder_tv_title.setText(songName);
		goldenMelodyRoomSelfSingHolder_iv_loopBack.setImageResource(isLoopbackOn ? R.drawable.snatch_sing_room_life_open : R.drawable.snatch_sing_room_life_close);
		ArrayList<NewLrcSentence> sentences = null;
		// A null lyric, or one with no sentences, falls through to an offset of 0.
		if (lyric != null) {
			sentences = lyric.getSentences();
		}
		if (sentences != null && sentences.size() > 0) {
			NewLrcSentence lrcSentence = sentences.get(0);
			int start = 0;
			// A null first sentence is treated as starting at 0, which also yields offset 0.
			if (lrcSentence != null) {
				start = lrcSentence.getStartTime();
			}
			int max = goldenMelodyRoomSelfSingHolder_mlv_muteLamp.getMax();
			start = start > max ? start - max : 0;
			goldenMelodyRoomSelfSingHolder_mlv_muteLamp.setProgressIgnoreOffset(start);
		} else {
			goldenMelodyRoomSelfSingHolder_mlv_muteLamp.setProgressIgnoreOffset(0);
		}
		// Clears any progress left over from the previous song after the offset is set.
		goldenMelodyRoomSelfSingHolder_mlv_muteLamp.setProgress(0);
		goldenMelodyRoomSelfSingHolder_lv_lyric.config(lyric, 0, false, -1, -1);
		goldenMelodyRoomSelfSingHolder_iv_midi.initView(beginTime - 1000, midis);
		goldenMelodyRoomSelfSingHolder_iv_midi.updateTextTimeProgress(0);
		// Loopback is offered only to the local singer; onHeadSetInOutChanged narrows this further
		// to when a headset is plugged in.
		if (selfSinging) {
			goldenMelodyRoomSelfSingHolder_ll_loopBack.setVisibility(View.VISIBLE);
		} else {
			goldenMelodyRoomSelfSingHolder_ll_loopBack.setVisibility(View.GONE);
		}
		// Any remove-mic overlay left from an earlier round is removed on every update.
		dismissRemoveMicButton();
		updateCollectStatus(collectStatus);
		if (selfSinging) {
			goldenMelodyRoomSelfSingHolder_ll_tips.setVisibility(View.GONE);
		} else {
			goldenMelodyRoomSelfSingHolder_ll_tips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-applies loopback and tips visibility after a headset change. Unlike update, the loopback
	 * row here needs both a headset in and self-singing.
	 */
	public void onHeadSetInOutChanged(boolean headSetIn , boolean selfSinging,boolean isLoopbackOn) {
		goldenMelodyRoomSelfSingHolder_iv_loopBack.setImageResource(isLoopbackOn ? R.drawable.snatch_sing_room_life_open : R.drawable.snatch_sing_room_life_close);
		if (headSetIn && selfSinging) {
			goldenMelodyRoomSelfSingHolder_ll_loopBack.setVisibility(View.VISIBLE);
		} else {
			goldenMelodyRoomSelfSingHolder_ll_loopBack.setVisibility(View.GONE);
		}
		if (selfSinging) {
			goldenMelodyRoomSelfSingHolder_ll_tips.setVisibility(View.GONE);
		} else {
			goldenMelodyRoomSelfSingHolder_ll_tips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected View onCreateView(LayoutInflater inflate, FrameLayout rootView) {
		// Inflated with attachToRoot false; the returned view is handed back to the caller rather
		// than added here.
		View view = inflate.inflate(R.layout.part_golden_melody_room_status_self_sing_started, rootView, false);
		goldenMelodyRoomSelfSingHolder_tv_title = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_tv_title);
		goldenMelodyRoomSelfSingHolder_tv_collect  = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_tv_collect);
		goldenMelodyRoomSelfSingHolder_lv_lyric = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_lv_lyric);
		goldenMelodyRoomSelfSingHolder_ll_loopBack = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_ll_loopBack);
		goldenMelodyRoomSelfSingHolder_ll_collect = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_ll_collect);
		goldenMelodyRoomSelfSingHolder_iv_loopBack = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_iv_loopBack);
		goldenMelodyRoomSelfSingHolder_iv_midi = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_iv_midi);
		goldenMelodyRoomSelfSingHolder_iv_collect = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_iv_collect);
		goldenMelodyRoomSelfSingHolder_mlv_muteLamp = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_mlv_muteLamp);
		goldenMelodyRoomSelfSingHolder_ll_tips = view.findViewById(R.id.goldenMelodyRoomSelfSingHolder_ll_tips);
		// One shared listener dispatches by view id. Only the loopback image and the collect row
		// are registered with it. Clicks are dropped while no listener is set.
		OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
			@Override
			public void onBaseClick(View v) {
				GoldenMelodyRoomSelfSingHolderListener listener = mListener;
				if (listener != null) {
					int id = v.getId();
					if (id == R.id.goldenMelodyRoomSelfSingHolder_iv_loopBack) {
						listener.onSwitchLoopbackClicked();
					} else if (id == R.id.goldenMelodyRoomSelfSingHolder_ll_collect) {
						listener.onCollectClicked();
					}
				}
			}
		};
		goldenMelodyRoomSelfSingHolder_iv_loopBack.setOnClickListener(onBaseClickListener);
		goldenMelodyRoomSelfSingHolder_ll_collect.setOnClickListener(onBaseClickListener);
		return view;
	}

	/**
	 * Called repeatedly during playback with the current time. The lamp stops taking new values
	 * once isMaxedWithFadeout reports true, while the lyrics and pitch view keep following
	 * progress.
	 */
	public void updateProgress(int position, int progress) {
		goldenMelodyRoomSelfSingHolder_lv_lyric.updateProgress(progress, false);
		if (!goldenMelodyRoomSelfSingHolder_mlv_muteLamp.isMaxedWithFadeout()) {
			goldenMelodyRoomSelfSingHolder_mlv_muteLamp.setProgress(progress);
		}
		goldenMelodyRoomSelfSingHolder_iv_midi.updateTextTimeProgress(progress);
	}

	/**
	 * Forwards the live pitch-scoring values unchanged to the pitch view.
	 */
	public void updateMidiScore(float score, float userCurrentTone, float testLine, int state) {
		goldenMelodyRoomSelfSingHolder_iv_midi.setCurrentTime(score, userCurrentTone, testLine, state);
	}

	@Override
	protected void onRootViewAttachedToWindow(View v) {
		super.onRootViewAttachedToWindow(v);
	}

	@Override
	protected void onRootViewDetachedFromWindow(View v) {
		// Removes the overlay and resets the pitch view so a later attach starts clean, then lets
		// the superclass finish detaching.
		dismissRemoveMicButton();
		goldenMelodyRoomSelfSingHolder_iv_midi.reset();
		super.onRootViewDetachedFromWindow(v);
	}

	/**
	 * Does nothing unless the root is a ViewGroup. The overlay and its click listener are created
	 * together on first show; the overlay then fades in from alpha 0 to 1 over 500 ms.
	 */
	public void showRemoveMicButton() {
		if (mRootView instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) mRootView;
			if (goldenMelodyRoomSelfSingHolder_v_removeMic == null) {
				// Inflated against the root for layout params but not attached, since addView
				// below attaches it.
				goldenMelodyRoomSelfSingHolder_v_removeMic = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.part_golden_melody_room_remove_mic_stub, parent, false);
				mRemoveMicClickListener = new OnBaseClickListener() {
					@Override
					public void onBaseClick(View v) {
						if (mListener != null) {
							mListener.onRemoveMicClicked();
						}
					}
				};
			}
			parent.addView(goldenMelodyRoomSelfSingHolder_v_removeMic);
			View clickArea = goldenMelodyRoomSelfSingHolder_v_removeMic.findViewById(R.id.removeMicClickArea);
			clickArea.setOnClickListener(mRemoveMicClickListener);
			ObjectAnimator animator = ObjectAnimator.ofFloat(goldenMelodyRoomSelfSingHolder_v_removeMic, "alpha", 0, 1);
			animator.setDuration(500);
			animator.start();
		}
	}

	/**
	 * Detaches the overlay from whatever parent holds it and clears both click listeners. It then
	 * nulls both fields, so the next show starts from a fresh inflate. Safe to call when no
	 * overlay exists.
	 */
	private void dismissRemoveMicButton() {
		if (goldenMelodyRoomSelfSingHolder_v_removeMic != null) {
			goldenMelodyRoomSelfSingHolder_v_removeMic.setOnClickListener(null);
			ViewParent parent = goldenMelodyRoomSelfSingHolder_v_removeMic.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(goldenMelodyRoomSelfSingHolder_v_removeMic);
			}
			View clickArea = goldenMelodyRoomSelfSingHolder_v_removeMic.findViewById(R.id.removeMicClickArea);
			clickArea.setOnClickListener(null);
			mRemoveMicClickListener = null;
			goldenMelodyRoomSelfSingHolder_v_removeMic = null;
		}
	}

	public void updateSongCount(int selectedCount) {

	}

	public void setMidiViewVisibility(int visibility) {
		goldenMelodyRoomSelfSingHolder_iv_midi.setVisibility(visibility);
	}

	// 2: already collected, 1: can be collected, anything else: hide the collect button
	public void updateCollectStatus(int collectStatus) {
		// Disabling the row while showing the collected text keeps further clicks from reaching
		// onCollectClicked.
		if (collectStatus == 2) {
			goldenMelodyRoomSelfSingHolder_ll_collect.setEnabled(false);
			goldenMelodyRoomSelfSingHolder_tv_collect.setText(R.string.golden_melody_collected);
			goldenMelodyRoomSelfSingHolder_iv_collect.setVisibility(View.GONE);
			goldenMelodyRoomSelfSingHolder_ll_collect.setVisibility(View.VISIBLE);
		} else if (collectStatus == 1) {
			goldenMelodyRoomSelfSingHolder_ll_collect.setEnabled(true);
			goldenMelodyRoomSelfSingHolder_tv_collect.setText(R.string.golden_melody_collect);
			goldenMelodyRoomSelfSingHolder_iv_collect.setVisibility(View.VISIBLE);
			goldenMelodyRoomSelfSingHolder_ll_collect.setVisibility(View.VISIBLE);
		}else {
			goldenMelodyRoomSelfSingHolder_ll_collect.setVisibility(View.GONE);
		}
	}

	/**
	 * Callbacks from the panel's clickable controls. Each runs only when a listener is currently
	 * set.
	 */
	public interface GoldenMelodyRoomSelfSingHolderListener {
		void onSwitchLoopbackClicked();

		void onRemoveMicClicked();

		void onCollectClicked();
	}
}
