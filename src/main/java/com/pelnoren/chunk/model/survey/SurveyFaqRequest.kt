/*
 * Runs a language survey. It fetches questions for the system language and opens SurveyFaqActivity
 * when any come back, posts the user's answers, and reports show and skip events. Every request
 * sends the same systemLang value, which is computed once per instance by the lazy property. A
 * null context returns without sending anything, toasts are off, and failures are ignored.
 */
package com.pelnoren.chunk.model.survey

import android.content.Context
import android.content.res.Resources
import android.os.Build
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.survey.SurveyFaqActivity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.util.Locale

/**
 * 问卷调查
 */
class SurveyFaqRequest {

    /**
     * Built as language-country, so a locale with language en and country US gives en-US. On API
     * 24 and above it reads the first locale of the system-wide configuration, and before that the
     * default locale. If the list is empty or reading throws, the value is an empty string.
     */
    private val language: String by lazy {
        val locale: Locale? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Resources.getSystem().configuration.locales.let {
                    if (!it.isEmpty) it.get(0) else null
                }
            } catch (e: Exception) {
                null
            }
        } else {
            Locale.getDefault()
        }

        if (null!=locale){
            // A locale with no country yields a trailing dash, such as en-.
            locale.language + "-" + locale.country
        } else ""
    }

    fun requestSurveyLanguage(context: Context?) {
        if (null==context){
            return
        }
        val systemLanguage = language
        OwnRequest.OwnRequestBuilder(context,object : OwnRequest.OwnRequestCallback<SurveyFaqEntity>(){
            override fun onParseData(jsonObject: JSONObject?): SurveyFaqEntity? {
                // A missing body parses to null rather than to an empty entity.
                jsonObject?:return null
                return SurveyFaqEntity(jsonObject)
            }

            override fun onRequestSuccess(surveyFaqEntity: SurveyFaqEntity) {
                // The survey opens only when CollectionUtils does not report the question list as
                // empty.
                if (!CollectionUtils.isEmpty(surveyFaqEntity.questions)){
                    SurveyFaqActivity.open(context, surveyFaqEntity)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
            }
        }).apply {
            interfaceName("/api/survey/language")
            httpMethodEnum(HttpMethodEnum.GET)
            param("systemLang", systemLanguage)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            isShowToast(false)
        }.buildOwn().enqueue()
    }

    /**
     * The listener finishes only on success, so a failed submit leaves the survey screen open.
     */
    fun submitSurveyLanguage(context: Context?, jsonStr: String?, listener: ISurveyLanguageListener?) {
        if (null==context){
            return
        }
        val systemLanguage = language
        OwnRequest.OwnRequestBuilder(context,object : OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(result: Any) {
                listener?.finishAct()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
            }

        }).apply {
            interfaceName("/api/survey/language")
            httpMethodEnum(HttpMethodEnum.POST)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            param("systemLang",systemLanguage)
            param("result", jsonStr)
            isShowToast(false)
        }.buildOwn().enqueue()
    }

    fun statSurveyLanguageShow(context: Context?) {
        statSurveyLanguage(context, "show", null)
    }

    /**
     * Skip passes the listener so the screen closes once the event is accepted, while show passes
     * none.
     */
    fun statSurveyLanguageSkip(context: Context?, listener: ISurveyLanguageListener?) {
        statSurveyLanguage(context, "skip", listener)
    }

    /**
     * event is show or skip, as passed by the two public wrappers above.
     */
    private fun statSurveyLanguage(context: Context?, event: String, listener: ISurveyLanguageListener?){
        if (null==context){
            return
        }
        val systemLanguage = language
        OwnRequest.OwnRequestBuilder(context,object : OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(result: Any) {
                listener?.finishAct()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
            }

        }).apply {
            interfaceName("/api/survey/language/stat")
            httpMethodEnum(HttpMethodEnum.POST)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            param("systemLang",systemLanguage)
            param("event",event)
            isShowToast(false)
        }.buildOwn().enqueue()
    }

    interface ISurveyLanguageListener{
        fun finishAct()
    }
}
