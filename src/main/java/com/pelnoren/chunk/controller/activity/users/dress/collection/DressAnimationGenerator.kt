/*
 * Builds one user's dress-up animations on a private HandlerThread and passes them to an
 * IDressAnimationResult in a single call. startBuildAnimation copies its inputs into a Task,
 * records that task's id in currentTaskId, and posts the task. The Handler callback then runs the
 * car, on-mic and in-mic stages in turn. Each stage starts the next from its own completion
 * callback and stores its entity on the Task. A stage whose input is null stores null and moves
 * on. clearAllAnimation quits the thread, after which start calls post nothing.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collection

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import java.lang.ref.WeakReference

/**
 * animationResult is invoked from inside the stage callbacks, so it runs on whatever thread those
 * callbacks run on.
 */
class DressAnimationGenerator (private var animationResult: IDressAnimationResult?){
	private var context : WeakReference<Context?>? = null

	/**
	 * The single message code, used both to post tasks and to remove queued ones.
	 */
	private val msgTask = 1000;
	private var thread: HandlerThread? = null
	private var handler: Handler? = null

	// Builds the car, on-mic and in-mic animations one after another, then reports them together
	private val callback = object : Handler.Callback{
		override fun handleMessage(msg: Message): Boolean {
			val obj = msg.obj
			// A message whose obj is not a Task returns false, which leaves it to
			// Handler.handleMessage.
			if (obj is Task) {
				initCarAnimation(obj)
				return true
			}
			return false
		}

		// The first stage runs only when car details exist and the context is still alive. It
		// passes the decoration id and the user's display fields to LottieAnimationManager.
		private fun initCarAnimation(task: Task) {
			val user = task.user
			val carDetailsInfo = task.carDetailsInfo
			if (carDetailsInfo != null) {
				val ctx = context?.get()
				if (ctx != null) {
					LottieAnimationManager.ins().generateCarDecorationAnimation(ctx, carDetailsInfo.decorationId, user.userId, user.nickname, user.portrait, user.yachtLevel, user.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()), false, true, false, object : LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity?>() {
						override fun onBuildFinished(animationEntity: CarDecorationAnimationEntity?) {
							// A superseded task neither stores its entity nor starts the next
							// stage, so its chain ends here.
							if (currentTaskId == task.id()) {
								task.carDecorationAnimationEntity = animationEntity
								initOnMicAnimation(task)
							}

						}
					})
				}

			} else {
				if (currentTaskId == task.id()) {
					task.carDecorationAnimationEntity = null
					initOnMicAnimation(task)
				}
			}
		}


		private fun initOnMicAnimation(task: Task) {
			val user = task.user
			val dressInfo = task.dressInfo
			val onMicDetailsInfo = task.onMicDetailsInfo
			// The stage needs both dressInfo and onMicDetailsInfo. dressInfo supplies the queue,
			// gender and items, while onMicDetailsInfo only decides whether the stage runs.
			if (dressInfo != null && onMicDetailsInfo != null) {
				val generator = FashionsResourceGenerator()
				generator.generateBeginSingAnimationResources(context?.get(), dressInfo.onMicQueue, dressInfo.gender, dressInfo.items, user.nickname, user.portrait, user.yachtLevel, user.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()), DeviceConfig.deviceWidthPixels(), false, true, object : FashionsResourceGenerator.Callback<BeginSingAnimationEntity?>() {
					override fun onGenerateFinished(t: BeginSingAnimationEntity?) {
						if (currentTaskId == task.id()) {
							task.onMicQueueAnimationEntity = t
							initInMicAnimation(task)
						}
					}
				})
			} else {
				if (currentTaskId == task.id()) {
					task.onMicQueueAnimationEntity = null
					initInMicAnimation(task)
				}
			}
		}

		private fun initInMicAnimation(task: Task){
			val inMicDetailsInfo = task.inMicDetailsInfo
			if (inMicDetailsInfo != null) {
				val effectId = inMicDetailsInfo.effectId
				val ctx = context?.get()
				if (ctx != null) {
					// The in-mic effect id is looked up in the local anim table to get an
					// animation url before the animation is built.
					val animUrlById = AnimDaoHelper.getAnimUrlById(ctx, effectId, ResConfManager.Internal.Type.IN_MIC)
					// Like the earlier stages, this stage compares currentTaskId before reporting,
					// so only the latest task delivers its result.
					LottieAnimationManager.ins().generateSingingAnimationSync(effectId, animUrlById, true, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity?>() {
						override fun onBuildFinished(animationEntity: AbsLottieAnimationEntity?) {
							if (currentTaskId == task.id()) {
								task.inMicQueueAnimationEntity = animationEntity
								animationResult?.onResult(task.tag, task.carDecorationAnimationEntity, task.onMicQueueAnimationEntity, task.inMicQueueAnimationEntity, task.pendantDetailsInfo)
							}

						}
					})
				}
			} else {
				task.inMicQueueAnimationEntity = null
				animationResult?.onResult(task.tag, task.carDecorationAnimationEntity, task.onMicQueueAnimationEntity, task.inMicQueueAnimationEntity, task.pendantDetailsInfo)

			}
		}
	}

	/**
	 * Holds copies of the inputs plus the three result slots that the stages fill in. Being an
	 * inner class, it shares the generator's context and currentTaskId.
	 */
	inner class Task(val tag : Long, userOld: BaseUserEntity, dressInfoOld: DressInfo?, carDetailsInfoOld: DressDetailsInfo?, pendantDetailsInfoOld: DressDetailsInfo?, onMicDetailsInfoOld: DressDetailsInfo?, inMicDetailsInfoOld: DressDetailsInfo?){
		/**
		 * Elapsed-realtime nanoseconds give the task an id that is compared only for equality with
		 * currentTaskId.
		 */
		private val id : Long= SystemClock.elapsedRealtimeNanos();

		val user = BaseUserEntity(userOld.userId, userOld.nickname, userOld.portrait,
				userOld.gender, userOld.level, userOld.vipExpires,
				userOld.displayVip, userOld.yachtExpires, userOld.yachtLevel,
				userOld.displayYacht, userOld.vipLevel)
		/**
		 * The effect ids are passed in-mic first, then on-mic, with 0 for an absent details
		 * object. For example, in-mic effect 12 and no on-mic details gives DressInfo(gender,
		 * items, 12, 0).
		 */
		val dressInfo = if (dressInfoOld == null) null else DressInfo(dressInfoOld.gender, dressInfoOld.items, if (inMicDetailsInfoOld==null) 0 else inMicDetailsInfoOld?.effectId!!, if (onMicDetailsInfoOld==null) 0 else onMicDetailsInfoOld?.effectId!!)
		val carDetailsInfo = initDressDetailsInfo(carDetailsInfoOld)


		val pendantDetailsInfo = initFullDressDetailsInfo(pendantDetailsInfoOld)
		val onMicDetailsInfo = initDressDetailsInfo(onMicDetailsInfoOld)
		val inMicDetailsInfo = initDressDetailsInfo(inMicDetailsInfoOld)

		var carDecorationAnimationEntity : CarDecorationAnimationEntity? = null
		var onMicQueueAnimationEntity : BeginSingAnimationEntity? = null
		var inMicQueueAnimationEntity : AbsLottieAnimationEntity? = null


		fun id() : Long {
			return id
		}

		/**
		 * Copies only decorationId and effectId, the fields the car and mic stages read. A null
		 * input gives a null result.
		 */
		private fun initDressDetailsInfo(from: DressDetailsInfo?): DressDetailsInfo? {
			var to : DressDetailsInfo? = null
			if (from != null) {
				to = DressDetailsInfo(null, false)
				to.decorationId = from.decorationId
				to.effectId = from.effectId
			}
			return to
		}

		/**
		 * The pendant copy also keeps image and sliceImage, because it is handed to onResult as is
		 * rather than built into an animation.
		 */
		private fun initFullDressDetailsInfo(from: DressDetailsInfo?): DressDetailsInfo?{
			var to : DressDetailsInfo? = null
			if (from != null) {
				to = DressDetailsInfo(null, false)
				to.decorationId = from.decorationId
				to.image = from.image
				to.sliceImage = from.sliceImage
				to.effectId = from.effectId
			}
			return to
		}

	}

	// Id of the latest task; results of older tasks are dropped
	private var currentTaskId = -1L


	init {
		thread = HandlerThread("DressAnimationGenerator").apply { start() }
		// Binds the handler to the new thread's looper, so every Task is processed off the
		// caller's thread.
		handler = thread?.looper?.let { Handler(it, callback) }
	}

	/**
	 * Set this before startBuildAnimation. The stages read the context through the weak reference
	 * and skip context-dependent work once it is null.
	 */
	fun setContext(mContext: Context?){
		this.context = WeakReference(mContext)
	}

	fun startBuildAnimation(tag : Long, userOld: BaseUserEntity?, dressInfoOld: DressInfo?, carDetailsInfoOld: DressDetailsInfo?, pendantDetailsInfoOld: DressDetailsInfo?, onMicDetailsInfoOld: DressDetailsInfo?, inMicDetailsInfoOld: DressDetailsInfo?) {
		// Queued tasks that have not started are dropped even when userOld is null, so a null user
		// cancels pending work without reporting.
		handler?.removeMessages(msgTask)
		if (userOld == null) {
			return
		}
		val task = Task(tag, userOld, dressInfoOld, carDetailsInfoOld, pendantDetailsInfoOld, onMicDetailsInfoOld, inMicDetailsInfoOld)
		val message = handler?.obtainMessage(msgTask, task)
		if (message != null) {
			// currentTaskId changes only when a message could be obtained. After clearAllAnimation
			// the handler is null, so it stays unchanged.
			currentTaskId = task.id()

			handler?.sendMessage(message)
		}

	}

	fun clearAllAnimation() {
		handler?.removeMessages(msgTask)
		// Once the thread has quit and handler is null, later startBuildAnimation calls return
		// without posting anything.
		thread?.quit()
		thread = null
		handler = null
		context = null
	}

	interface IDressAnimationResult{
		/**
		 * Called per task with the copied pendant details passed straight through. Any of the
		 * entities can be null, for example when its input was missing.
		 */
		fun onResult(tag : Long, carDecorationAnimationEntity: CarDecorationAnimationEntity?, onMicQueueAnimationEntity: BeginSingAnimationEntity?, inMicQueueAnimationEntity: AbsLottieAnimationEntity?, pendantDetailsInfo : DressDetailsInfo?)
	}

}
