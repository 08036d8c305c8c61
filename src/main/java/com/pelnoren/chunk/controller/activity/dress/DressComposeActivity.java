/*
 * Shows a full-screen result after a dress item is composed: two layered flash animations play
 * while the item's name, count, level badge and fashion value are filled in, followed by either
 * its thumbnail or a downloaded effect preview. Control runs from initViews into
 * startComposeAnimation1, whose start callback launches startComposeAnimation2 and the sound. The
 * start callback of startComposeAnimation2 calls showComposeContent, which reads the DressCompound
 * from the launching Intent and picks the thumbnail or effect path. Tapping the root view closes
 * the screen without a transition animation.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.BaseResourceManager;
import com.pelnoren.chunk.app.cosplay.animation.LottieCosPlayAnimationManager;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.FashionLoadingView;
import com.pelnoren.chunk.controller.activity.cosplay.box.CosPlaySoundEffectsManager;
import com.pelnoren.chunk.controller.activity.cosplay.resource.CosPlayEffectResourceManager;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.dress.DressCompound;
import com.pelnoren.party.R;

import java.io.File;

public class DressComposeActivity extends BaseActivity {
	private View animationView;
	private View contentView;
	private BaseTextView tvDressName;
	private BaseTextView tvFashionNum;
	private AutoHeightDefaultAnimationView dressAnimationView;
	private ImageView cosPlayView;
	private FashionLoadingView loadingView;
	private ImageView newsGet;
	private ImageView level;
	private ImageView avatarFlash03;
	private ImageView avatarFlash03b;
	private ImageView avatarFlash04;
	private ImageView avatarFlash06;
	private ImageView avatarFlash05Top;
	private ImageView avatarFlash05Mid;
	private ImageView avatarFlash05Bottom;

	/**
	 * Packs the compound under the key "DressComposeActivity", which showComposeContent reads back
	 * with getParcelableExtra, so the two key strings must stay identical.
	 */
	public static void onLauncherComposeDress(BaseActivity activity, DressCompound dressCompound) {
		Intent intent = new Intent(activity, DressComposeActivity.class);
		intent.putExtra("DressComposeActivity", dressCompound);
		activity.startActivity(intent);
	}

	/**
	 * The Intent extra is not read here; showComposeContent fetches it when the second animation
	 * phase starts.
	 */
	@Override
	protected void receiveParam() {

	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_dress_compose);
		// The listener field is initialized when the activity is constructed, before initViews
		// runs, so it is already non-null when it is set here.
		findViewById(R.id.rootView).setOnClickListener(mOnBaseClickListener);
		animationView = findViewById(R.id.animationView);
		contentView = findViewById(R.id.contentView);
		tvDressName = findViewById(R.id.tvDressName);
		tvFashionNum = findViewById(R.id.tvFashionNum);
		dressAnimationView = findViewById(R.id.dressAnimationView);
		dressAnimationView.setLoop(true);
		cosPlayView = findViewById(R.id.cosPlayView);
		loadingView = findViewById(R.id.loadingView);
		newsGet = (ImageView) findViewById(R.id.news_get);
		level = (ImageView) findViewById(R.id.level);
		avatarFlash03 = findViewById(R.id.avatar_flash03);
		avatarFlash03b = findViewById(R.id.avatar_flash03b);
		avatarFlash04 = findViewById(R.id.avatar_flash04);
		// The flash04 and three flash05 views start fully transparent because they animate only in
		// the second phase. The flash05 animators also have start delays, and a delayed
		// ObjectAnimator does not apply its first value until the delay ends, so without this they
		// would show at full opacity first.
		avatarFlash04.setAlpha(0f);
		avatarFlash05Top = findViewById(R.id.avatar_flash05_top);
		avatarFlash05Top.setAlpha(0f);
		avatarFlash05Mid = findViewById(R.id.avatar_flash05_mid);
		avatarFlash05Mid.setAlpha(0f);
		avatarFlash05Bottom = findViewById(R.id.avatar_flash05_bottom);
		avatarFlash05Bottom.setAlpha(0f);
		avatarFlash06 = findViewById(R.id.avatar_flash06);


		// The whole sequence starts from view setup, and every later step hangs off animator
		// callbacks.
		startComposeAnimation1();
	}

	/**
	 * Phase one runs eleven animators together under one linear interpolator, which the set passes
	 * to each child. The flash06 and flash03b tracks last 1167 ms and the flash03 track 667 ms, so
	 * the set ends after 1167 ms. Keyframes are evenly spaced: flash06 has 9 values, so about 146
	 * ms per segment. Its scale jumps 0.5 to 2.0 in the first 292 ms, then grows about 0.17 per
	 * segment to 3.0, while alpha peaks at 0.78 at 292 ms and fades to 0.
	 */
	private void startComposeAnimation1() {
		ObjectAnimator propertyValuesHolder06x = ObjectAnimator.ofFloat(avatarFlash06, "scaleX", 0.5f, 1.25f, 2f, 2.16f, 2.33f, 2.5f, 2.67f, 2.84f, 3f);
		propertyValuesHolder06x.setDuration(1167);
		ObjectAnimator propertyValuesHolder06y = ObjectAnimator.ofFloat(avatarFlash06, "scaleY", 0.5f, 1.25f, 2f, 2.16f, 2.33f, 2.5f, 2.67f, 2.84f, 3f);
		propertyValuesHolder06y.setDuration(1167);
		ObjectAnimator propertyValuesHolder06Alpha = ObjectAnimator.ofFloat(avatarFlash06, "alpha", 0f, 0.39f, 0.78f, 0.65f, 0.52f, 0.39f, 0.26f, 0.13f, 0f);
		propertyValuesHolder06Alpha.setDuration(1167);

		ObjectAnimator propertyValuesHolder03Scalex = ObjectAnimator.ofFloat(avatarFlash03, "scaleX", 0.3f, 2f);
		propertyValuesHolder03Scalex.setDuration(667);
		ObjectAnimator propertyValuesHolder03ScaleY = ObjectAnimator.ofFloat(avatarFlash03, "scaleY", 0.3f, 2f);
		propertyValuesHolder03ScaleY.setDuration(667);
		// Six alpha values over 667 ms give 133 ms per segment: full opacity from 133 to 267 ms,
		// then a linear fade to 0 at 667 ms.
		ObjectAnimator propertyValuesHolder03alpha = ObjectAnimator.ofFloat(avatarFlash03, "alpha", 0.7f, 1.0f, 1.0f, 0.67f, 0.33f, 0f);
		propertyValuesHolder03alpha.setDuration(667);
		ObjectAnimator propertyValuesHolder03Rotation = ObjectAnimator.ofFloat(avatarFlash03, "rotation", -90f, 180f);
		propertyValuesHolder03Rotation.setDuration(667);

		ObjectAnimator propertyValuesHolder03bScalex = ObjectAnimator.ofFloat(avatarFlash03b, "scaleX", 0.5f, 3.0f);
		propertyValuesHolder03bScalex.setDuration(1167);
		ObjectAnimator propertyValuesHolder03bScaleY = ObjectAnimator.ofFloat(avatarFlash03b, "scaleY", 0.5f, 3.0f);
		propertyValuesHolder03bScaleY.setDuration(1167);
		ObjectAnimator propertyValuesHolder03bAlpha = ObjectAnimator.ofFloat(avatarFlash03b, "alpha", 0f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0f);
		propertyValuesHolder03bAlpha.setDuration(1167);
		ObjectAnimator propertyValuesHolder03bRotation = ObjectAnimator.ofFloat(avatarFlash03b, "rotation", 90f, 180f);
		propertyValuesHolder03bRotation.setDuration(1167);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(propertyValuesHolder06Alpha,propertyValuesHolder06x,propertyValuesHolder06y,propertyValuesHolder03Scalex, propertyValuesHolder03ScaleY, propertyValuesHolder03alpha, propertyValuesHolder03Rotation,
				propertyValuesHolder03bScalex, propertyValuesHolder03bScaleY, propertyValuesHolder03bAlpha, propertyValuesHolder03bRotation);
		set.setInterpolator(new LinearInterpolator());
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// Phase two starts here, at the start of phase one rather than its end, so the two
				// phases overlap for their first 1167 ms.
				contentView.setVisibility(View.GONE);
				animationView.setVisibility(View.VISIBLE);
				startComposeAnimation2();
				CosPlaySoundEffectsManager.ins().playSoundEffect(R.raw.dress_compose);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Ending and cancelling both hide the container, so it never stays visible after
				// phase one stops.
				animationView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				animationView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		set.start();
	}

	/**
	 * Phase two spans 1500 ms. flash04 grows from scale 0 through 11 evenly spaced keyframes (150
	 * ms each) while rotating from -30 to 90 degrees. The content pops in after 300 ms,
	 * overshooting to scale 1.5 at about 508 ms and settling at 1.0 at 717 ms. The three flash05
	 * views flash in turn at 417, 700 and 1000 ms, each peaking 250 ms after it starts. The bottom
	 * one ends at 1500 ms together with flash04.
	 */
	private void startComposeAnimation2() {
		ObjectAnimator propertyValuesHolder04Scalex = ObjectAnimator.ofFloat(avatarFlash04, "scaleX", 0f, 1f, 2f, 2.12f, 2.25f, 2.37f, 2.5f, 2.62f, 2.75f, 2.87f, 3f);
		propertyValuesHolder04Scalex.setDuration(1500);
		ObjectAnimator propertyValuesHolder04ScaleY = ObjectAnimator.ofFloat(avatarFlash04, "scaleY", 0f, 1f, 2f, 2.12f, 2.25f, 2.37f, 2.5f, 2.62f, 2.75f, 2.87f, 3f);
		propertyValuesHolder04ScaleY.setDuration(1500);
		ObjectAnimator propertyValuesHolder04alpha = ObjectAnimator.ofFloat(avatarFlash04, "alpha", 0.39f, 0.78f, 0.78f, 0.78f, 0.78f, 0.78f, 0.78f, 0.78f, 0.89f, 1.0f);
		propertyValuesHolder04alpha.setDuration(1500);
		ObjectAnimator propertyValuesHolder04Rotation = ObjectAnimator.ofFloat(avatarFlash04, "rotation", -30f, 0f, 30f, 37f, 45f, 53f, 60f, 67f, 77f, 84f, 90f);
		propertyValuesHolder04Rotation.setDuration(1500);

		ObjectAnimator propertyValuesHolderContentX = ObjectAnimator.ofFloat(contentView, "scaleX", 0f, 1.5f, 1f);
		propertyValuesHolderContentX.setDuration(417);
		propertyValuesHolderContentX.setStartDelay(300);
		ObjectAnimator propertyValuesHolderContentY = ObjectAnimator.ofFloat(contentView, "scaleY", 0f, 1.5f, 1f);
		propertyValuesHolderContentY.setDuration(417);
		propertyValuesHolderContentY.setStartDelay(300);
		// Phase one set contentView to GONE. It becomes visible only when this delayed scale
		// animator actually starts at scale 0, so it never appears at full size during the 300 ms
		// delay.
		propertyValuesHolderContentY.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				contentView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		ObjectAnimator propertyValuesHolder04TopAlpha = ObjectAnimator.ofFloat(avatarFlash05Top, "alpha", 0f, 1f, 0f);
		propertyValuesHolder04TopAlpha.setDuration(500);
		propertyValuesHolder04TopAlpha.setStartDelay(417);
		ObjectAnimator propertyValuesHolder04TopRotation = ObjectAnimator.ofFloat(avatarFlash05Top, "rotation", 0f, 45f, 90f);
		propertyValuesHolder04TopRotation.setDuration(500);
		propertyValuesHolder04TopRotation.setStartDelay(417);

		ObjectAnimator propertyValuesHolder04MidAlpha = ObjectAnimator.ofFloat(avatarFlash05Mid, "alpha", 0f, 1f, 0f);
		propertyValuesHolder04MidAlpha.setDuration(500);
		propertyValuesHolder04MidAlpha.setStartDelay(700);
		ObjectAnimator propertyValuesHolder04MidRotation = ObjectAnimator.ofFloat(avatarFlash05Mid, "rotation", 0f, 45f, 90f);
		propertyValuesHolder04MidRotation.setDuration(500);
		propertyValuesHolder04MidRotation.setStartDelay(700);

		ObjectAnimator propertyValuesHolder04BottomAlpha = ObjectAnimator.ofFloat(avatarFlash05Bottom, "alpha", 0f, 1f, 0f);
		propertyValuesHolder04BottomAlpha.setDuration(500);
		propertyValuesHolder04BottomAlpha.setStartDelay(1000);
		ObjectAnimator propertyValuesHolder04BottomRotation = ObjectAnimator.ofFloat(avatarFlash05Bottom, "rotation", 0f, 45f, 90f);
		propertyValuesHolder04BottomRotation.setDuration(500);
		propertyValuesHolder04BottomRotation.setStartDelay(1000);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(propertyValuesHolder04Scalex, propertyValuesHolder04ScaleY, propertyValuesHolder04alpha, propertyValuesHolder04Rotation,
				propertyValuesHolderContentX, propertyValuesHolderContentY,
				propertyValuesHolder04TopAlpha, propertyValuesHolder04TopRotation,
				propertyValuesHolder04MidAlpha, propertyValuesHolder04MidRotation,
				propertyValuesHolder04BottomAlpha, propertyValuesHolder04BottomRotation);
		set.setInterpolator(new LinearInterpolator());
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// The content is filled in while contentView is still hidden, so text is set and
				// image or effect loading begins before the pop-in at 300 ms.
				showComposeContent();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The flash05 views end at alpha 0 anyway. Hiding them on end or cancel also
				// removes them from layout and drawing.
				avatarFlash05Top.setVisibility(View.GONE);
				avatarFlash05Mid.setVisibility(View.GONE);
				avatarFlash05Bottom.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				avatarFlash05Top.setVisibility(View.GONE);
				avatarFlash05Mid.setVisibility(View.GONE);
				avatarFlash05Bottom.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		set.start();
	}

	private void showComposeContent() {
		// If the extra is missing, the method returns before filling any view and before
		// setResult, so the caller gets no RESULT_OK.
		final DressCompound dressCompound = getIntent().getParcelableExtra("DressComposeActivity");
		if (dressCompound == null) {
			return;
		}
		// The "new" marker shows only when the compound's number equals its current compound
		// number.
		newsGet.setVisibility(dressCompound.getNumber() == dressCompound.getCurrentCompoundNumber() ? View.VISIBLE : View.GONE);
		final SimpleDressItemInfo itemInfo = dressCompound.getItemInfo();
		level.setImageResource(AssistLevelUtil.getLevelResId(itemInfo.getLevel()));
		int num = dressCompound.getCurrentCompoundNumber();
		String name = itemInfo.getName();
		tvDressName.setText(getString(R.string.avatar_change_box_number, name, num));
		tvFashionNum.setText(getString(R.string.dress_fashion_numb_str, NumberUtil.formatNumber(this, itemInfo.getFashion())));
		final BaseAssistInfo baseAssistInfo = CosPlayMemoryDataExtManager.ins().findItem(this, itemInfo.getItemId());
		// The spinner is shown before the branch. Each path below hides it from its own
		// asynchronous callbacks.
		loadingView.setVisibility(View.VISIBLE);
		// The thumbnail is used when the item is not found in the memory data manager or has no
		// effect. Otherwise the effect resource is fetched and played.
		if (baseAssistInfo == null || !baseAssistInfo.hasEffect()) {
			ImageLoader.ins().displayImage(itemInfo.getThumbnailUrl(), cosPlayView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Each callback hides the spinner only while the activity is alive and only
					// for the thumbnail URI of this item, so callbacks for any other URI delivered
					// to this listener are ignored.
					if (!isFinishing() && !isDestroyed() && TextUtils.equals(imageUri, itemInfo.getThumbnailUrl())) {
						loadingView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (!isFinishing() && !isDestroyed() && TextUtils.equals(imageUri, itemInfo.getThumbnailUrl())) {
						loadingView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (!isFinishing() && !isDestroyed() && TextUtils.equals(imageUri,itemInfo.getThumbnailUrl())) {
						loadingView.setVisibility(View.GONE);
					}
				}
			});
		} else {
			CosPlayEffectResourceManager effectResourceManager = new CosPlayEffectResourceManager(true);
			BaseResourceManager.IResourcedLoadListener loadListener = new BaseResourceManager.IResourcedLoadListener() {
				@Override
				public void onResourceStartDownload(String id) {
				}

				@Override
				public void onNativeResourceFileSuccess(String id, File file) {
					// A local file and a fresh network download are handled the same way: the path
					// is stored on the info object, which showAnimation then reads.
					baseAssistInfo.setResourcePreviewPath(file.getAbsolutePath());
					showAnimation(baseAssistInfo);
				}

				@Override
				public void onNativeResourceFileFailed(String id) {
				}

				@Override
				public void onNetResourceDownloadSuccess(String id, File file, boolean isFresh) {
					baseAssistInfo.setResourcePreviewPath(file.getAbsolutePath());
					showAnimation(baseAssistInfo);
				}

				// The flag belongs to this listener instance. The retry passes the same instance
				// as this, so a second failure sees it already set.
				private boolean retried;

				@Override
				public void onNetResourceDownloadFailed(String id, String s) {
					// A failed network download is retried once with the same listener while the
					// activity is alive; if that also fails, the spinner is cleared.
					if (!isFinishing() && !isDestroyed()) {
						if (!retried) {
							retried = true;
							effectResourceManager.getResourceFileById(String.valueOf(baseAssistInfo.getItemId()), baseAssistInfo.getResourcePreviewUrl(), baseAssistInfo.getEffectType(), this, "dress", "normal");
						} else {
							loadingView.setVisibility(View.GONE);
						}
					}
				}
			};
			effectResourceManager.getResourceFileById(String.valueOf(baseAssistInfo.getItemId()), baseAssistInfo.getResourcePreviewUrl(), baseAssistInfo.getEffectType(), loadListener, "dress", "normal");
		}
		// This runs as soon as the loads are started, not when they finish, so RESULT_OK is set
		// whenever a compound was present, whatever the image or effect outcome.
		setResult(RESULT_OK);
	}

	private void showAnimation(final BaseAssistInfo baseAssistInfo) {
		// Downloads can complete after the screen closes. In that case the method returns before
		// touching views or building the animation.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		// The Lottie entity is built from the stored preview file path. It is played and made
		// visible only in the build callback.
		LottieCosPlayAnimationManager.ins().generateCosPlayAnim(baseAssistInfo.getItemId(), new File(baseAssistInfo.getResourcePreviewPath()), baseAssistInfo.getEffectType(), true, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
			@Override
			public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
				dressAnimationView.prepareAndPlayAnimation(animationEntity);
				dressAnimationView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Any tap that reaches the root view closes the screen. Other ids fall through to the default
	 * case and do nothing.
	 */
	private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
				case R.id.rootView:
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void initData() {

	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() with zero resources, so the screen closes without an exit
		// transition.
		overridePendingTransition(0, 0);
	}
}
