/*
 * Collects one set of cache size counters, two delete flags and a scan time, then flattens them
 * into a JSON string for reporting. Every Long defaults to 0 and both flags to true, so any field
 * a caller never sets is reported as 0 or 1.
 */
package com.pelnoren.chunk.model.init

import org.json.JSONObject

/**
 * The fields are all var, so callers can fill them in one at a time before serialising.
 */
data class ReportCacheInfo(
    var privateDir: Long = 0,
    var sandboxDir: Long = 0,
    var chatDb: Long = 0,
    var chatPic1: Long = 0,
    var chatPic2: Long = 0,
    var chatGift: Long = 0,
    var chatGiftT: Long = 0,
    var localBeat: Long = 0,
    var importBeat: Long = 0,
    var hostBeat: Long = 0,
    var hostEffect: Long = 0,
    var grabBeat: Long = 0,
    var worksDraft: Long = 0,
    var worksMv: Long = 0,
    var worksPaper: Long = 0,
    var worksBg: Long = 0,
    var worksFinger: Long = 0,
    var lottieCar: Long = 0,
    var lottiePanel: Long = 0,
    var lottieOnMic: Long = 0,
    var lottieInMic: Long = 0,
    var lottieDress: Long = 0,
    var isDeleteLottieOld: Boolean = true,
    var isDeleteDressOld: Boolean = true,
    var moodCache: Long = 0,
    var imageCache: Long = 0,
    var cacheRecommendClean: Long = 0,
    var crashCache: Long = 0,
    var guessLogCache: Long = 0,
    var bubbleCache: Long = 0,
    var profileCache: Long = 0,
    var interactExpression: Long = 0,
    var interactExpressionT: Long = 0,
    var scanTime: Long = 0
) {
    // Paired sizes (chatPic, chatGift, interactExpression) are reported as their sum.
    fun toJsonStr(manual: Boolean): String {
        // Each call builds a new JSONObject, so every call reflects the field values at that
        // moment.
        val obj = JSONObject()
        // Booleans are written as the numbers 1 or 0, not as JSON true or false.
        obj.put("manual", if (manual) 1 else 0)
        obj.put("privateDir", privateDir)
        obj.put("sandboxDir", sandboxDir)
        obj.put("chatDb", chatDb)
        // For example, chatPic1 = 300 and chatPic2 = 200 produce "chatPic": 500. The separate
        // parts are not included in the output.
        obj.put("chatPic", chatPic1 + chatPic2)
        obj.put("chatGift", chatGift + chatGiftT)
        obj.put("localBeat", localBeat)
        obj.put("importBeat", importBeat)
        obj.put("hostBeat", hostBeat)
        obj.put("hostEffect", hostEffect)
        obj.put("grabBeat", grabBeat)
        obj.put("worksDraft", worksDraft)
        obj.put("worksMv", worksMv)
        obj.put("worksPaper", worksPaper)
        obj.put("worksBg", worksBg)
        obj.put("worksFinger", worksFinger)
        obj.put("lottieCar", lottieCar)
        obj.put("lottiePanel", lottiePanel)
        obj.put("lottieOnMic", lottieOnMic)
        obj.put("lottieInMic", lottieInMic)
        obj.put("lottieDress", lottieDress)
        // Output keys differ from the field names here: isDeleteLottieOld becomes lottieOld, and
        // isDeleteDressOld becomes dressOld.
        obj.put("lottieOld", if (isDeleteLottieOld) 1 else 0)
        obj.put("dressOld", if (isDeleteDressOld) 1 else 0)
        obj.put("moodCache", moodCache)
        obj.put("imageCache", imageCache)
        obj.put("cacheRecommendClean", cacheRecommendClean)
        obj.put("crashCache", crashCache)
        obj.put("guessLogCache", guessLogCache)
        obj.put("bubbleCache", bubbleCache)
        obj.put("profileCache", profileCache)
        obj.put("interactExpression", interactExpression + interactExpressionT)
        obj.put("scanTime", scanTime)
        // Returns compact JSON text with no indentation.
        return obj.toString()
    }
}
