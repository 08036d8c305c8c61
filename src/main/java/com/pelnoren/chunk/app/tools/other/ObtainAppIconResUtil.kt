/*
 * Picks bitmaps for the home screen's six bottom tabs (each in a normal and a tapped state), the
 * home top and bottom backgrounds, and the indexed icons of the me page. It reads image files from
 * a downloaded new skin first, then from an old skin, and otherwise decodes bundled drawables. The
 * two skin descriptions and their folder roots are read once and cached. Four availability flags
 * start on and are only ever switched off, so a skin that failed once is skipped for the rest of
 * the process: home tabs and backgrounds read the two home flags, me-page icons read the other
 * two. getHomeVariableIconListProxy rebuilds a shared twelve-entry list through
 * getHomeVariableIconList, which calls itself again while any entry is null or recycled, so that
 * flags switched off in one pass send later passes to the next source.
 */
package com.pelnoren.chunk.app.tools.other

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.FileUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.model.init.AppIconSkinEntity
import com.pelnoren.party.R
import java.io.File

/**
 * Being an object, its cached skins, roots, flags, counter and list are created once and shared by
 * every caller in the process.
 */
object ObtainAppIconResUtil {

    /**
     * Read from the helper instance on first access and then cached, so a skin set on the helper
     * later is not seen here. When it is null, every old-skin lookup goes straight to the bundled
     * drawable.
     */
    private val appIconSkinOld: AppIconSkinEntity? by lazy { HelperUtils.getHelperAppInstance().appIconSkinOld }
    /**
     * Cached the same way. Besides being non-null, the new skin must also pass the helper's
     * isAppIconSkinCanShow and isAppIconSkinNewDownload checks, and those two are read fresh on
     * every lookup.
     */
    private val appIconSkinNew: AppIconSkinEntity? by lazy { HelperUtils.getHelperAppInstance().appIconSkinNew }

    /**
     * Folder that every old-skin file name is appended to: base path, version, then separator. For
     * example, a version of 3 on a system whose separator is "/" gives APP_ICON_SKIN + "3/".
     */
    private val appIconSkinFileOldRoot: String by lazy {
        if (appIconSkinOld != null) {
            SDCardConfig.APP_ICON_SKIN + appIconSkinOld!!.version + File.separator
        } else {
            // A root without a version part. Old-skin files are only read after hasOldAppIcon or
            // hasOldAppHomeIcon passed, which needs a non-null cached skin, so the lookups never
            // build paths on this branch.
            SDCardConfig.APP_ICON_SKIN + File.separator
        }
    }
    /**
     * Built like the old root from the new skin's version and cached after first use, so it always
     * matches the cached new skin entity.
     */
    private val appIconSkinFileNewRoot: String by lazy {
        if (appIconSkinNew != null) {
            SDCardConfig.APP_ICON_SKIN + appIconSkinNew!!.version + File.separator
        } else {
            SDCardConfig.APP_ICON_SKIN + File.separator
        }
    }

    /**
     * Switched off when a me-page icon of the old skin is missing or fails to decode, and by
     * getHomeVariableIconList from its third pass on. It is read only by hasOldAppIcon.
     */
    private var appIconSkinOldAvailable: Boolean = true
    /**
     * Switched off by me-page new-skin failures and by getHomeVariableIconList from its third pass
     * on. It is read only by hasNewAppIcon.
     */
    private var appIconSkinNewAvailable: Boolean = true
    /**
     * Switched off by any old-skin tab icon that is missing or fails to decode. It is read by
     * hasOldAppHomeIcon, so it also gates both home backgrounds.
     */
    private var appIconSkinOldHomeAvailable: Boolean = true
    /**
     * Switched off by any new-skin tab icon failure. It gates the new skin for all twelve tab
     * icons and both backgrounds.
     */
    private var appIconSkinNewHomeAvailable: Boolean = true

    /**
     * Gate for the me-page icons: the flag must still be on, the skin present and its version
     * folder present. The path has no trailing separator, so it tests the folder itself, not any
     * file inside it.
     */
    private fun hasOldAppIcon(): Boolean {
        if (!appIconSkinOldAvailable) return false
        if (appIconSkinOld == null) return false
        return File(SDCardConfig.APP_ICON_SKIN + appIconSkinOld!!.version).exists()
    }

    /**
     * Stricter than the old-skin check, because the helper must also allow the skin to show and
     * report the new skin as downloaded.
     */
    private fun hasNewAppIcon(): Boolean {
        if (!appIconSkinNewAvailable) return false
        if (appIconSkinNew == null || !HelperUtils.getHelperAppInstance().isAppIconSkinCanShow) return false
        return File(SDCardConfig.APP_ICON_SKIN + appIconSkinNew!!.version).exists() && HelperUtils.getHelperAppInstance().isAppIconSkinNewDownload
    }

    /**
     * Same test as hasOldAppIcon but with the home flag. A failed home tab icon therefore does not
     * disable the old skin on the me page, and the reverse holds too.
     */
    private fun hasOldAppHomeIcon(): Boolean {
        if (!appIconSkinOldHomeAvailable) return false
        if (appIconSkinOld == null) return false
        return File(SDCardConfig.APP_ICON_SKIN + appIconSkinOld!!.version).exists()
    }

    /**
     * Home-side twin of hasNewAppIcon with the same helper checks, gated by the new home flag.
     */
    private fun hasNewAppHomeIcon(): Boolean {
        if (!appIconSkinNewHomeAvailable) return false
        if (appIconSkinNew == null || !HelperUtils.getHelperAppInstance().isAppIconSkinCanShow) return false
        return File(SDCardConfig.APP_ICON_SKIN + appIconSkinNew!!.version).exists() && HelperUtils.getHelperAppInstance().isAppIconSkinNewDownload
    }

    /**
     * Reused and cleared on every build. Its order is normal then tapped for tabs 1 to 6, giving
     * twelve entries at indexes 0 to 11.
     */
    private val homeVariableIconList = arrayListOf<Bitmap?>()

    /*
    错误处理
    * */
    private var currentRecursionNum: Int = 0

    /**
     * Resetting the shared counter first gives every call its own budget of retries. The ArrayList
     * copy keeps the caller's list intact when the shared list is cleared by the next build or by
     * clearHomeVariableIconList, though both lists hold the same Bitmap objects.
     */
    fun getHomeVariableIconListProxy(context: Context?): MutableList<Bitmap?> {
        currentRecursionNum = 0
        return ArrayList(getHomeVariableIconList(context))
    }

    /**
     * Called only by the proxy and by itself. Each pass counts itself, then clears the shared list
     * and fills it again from the twelve tab methods.
     */
    private fun getHomeVariableIconList(context: Context?): MutableList<Bitmap?> {
        currentRecursionNum++
        return homeVariableIconList.run {
            // Clearing happens before the context check, so a call with no usable context hands
            // back an emptied list.
            clear()
            // Falls back to the application context. If that is also null, the non-local return
            // leaves the method at once with the empty shared list, with no retry and no entries.
            var mContext: Context = context ?: BaseApplication.getContext() ?: return homeVariableIconList
            /*
             * 群0
             * */
            this.add(homeBottomVariableIconNormal1(mContext))
            /*
             * 群1
             * */
            this.add(homeBottomVariableIconTap1(mContext))
            /*
             * 动态0
             * */
            this.add(homeBottomVariableIconNormal2(mContext))
            /*
             * 动态1
             * */
            this.add(homeBottomVariableIconTap2(mContext))
            /*
             * 唱歌0
             * */
            this.add(homeBottomVariableIconNormal3(mContext))
            /*
             * 唱歌1
             * */
            this.add(homeBottomVariableIconTap3(mContext))
            /*
             * 家族0
             * */
            this.add(homeBottomVariableIconNormal4(mContext))
            /*
             * 家族1
             * */
            this.add(homeBottomVariableIconTap4(mContext))
            /*
            * 消息0
            * */
            this.add(homeBottomVariableIconNormal5(mContext))
            /*
            * 消息1
            * */
            this.add(homeBottomVariableIconTap5(mContext))
            /*
             * 个人0
             * */
            this.add(homeBottomVariableIconNormal6(mContext))
            /*
             * 个人1
             * */
            this.add(homeBottomVariableIconTap6(mContext))

            // Looks for a null or recycled entry. A tab method returns null when a skin file
            // exists but decodeFile cannot read it, after switching that skin's flag off.
            var isHasNull = false
            // The labelled run lets return@breakTag leave the forEach at the first bad entry
            // instead of visiting the rest.
            run breakTag@{
                this.forEach {
                    if (it == null || it.isRecycled) {
                        isHasNull = true
                        return@breakTag
                    }
                }
            }
            // From the third pass on, the two non-home flags are switched off, so hasOldAppIcon
            // and hasNewAppIcon return false for the rest of the process. The home flags read by
            // this list are not touched at this step.
            if (currentRecursionNum >= 3) {
                appIconSkinOldAvailable = false
                appIconSkinNewAvailable = false
            }
            /**
             * 例如第一次找到旧皮肤，获取皮肤文件失败，导致isHasNull为true，
             * 递归循环中appIconSkinOldAvailable==false，上述判决必须多一次递归修正后的目录
             * */
            if (isHasNull && currentRecursionNum <= 4) {
                // A pass whose count is 1 to 4 may retry, so at most five passes run. For example,
                // if the new skin's feed tap file decodes to null, pass 1 stores null at index 3
                // and switches the new home flag off, so entries 4 to 11 already come from the old
                // skin. Pass 2 then rebuilds all twelve from the old skin or drawables. The retry
                // returns this same shared list.
                getHomeVariableIconList(mContext)
            } else {
                // Reached with no bad entry or with the budget spent. After the fifth pass the
                // list can still hold nulls, for instance when a bundled drawable cannot be
                // decoded, so callers must accept null entries.
                homeVariableIconList
            }
        }
    }

    /**
     * Empties only the shared list. Flags and counter stay as they are, copies already handed out
     * keep their bitmaps, and nothing is recycled here.
     */
    fun clearHomeVariableIconList() {
        homeVariableIconList.clear()
    }

    /**
     * 首页顶部背景
     * New-indexTopBackground
     * old-indexTopBackground
     * */
    fun homeTopVariableBg(): Bitmap? {
        // Tries the new skin when its home check passes and the file exists, then the old skin,
        // then null. Unlike the tab icons, a missing or undecodable file here switches no flag
        // off, so later calls try the new skin again.
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.index?.topBackground))
            if (file.exists()) {
                // A file that exists but cannot be decoded gives null here without trying the old
                // skin.
                BitmapFactory.decodeFile(file.absolutePath)
            } else {
                homeTopVariableBgOld()
            }
        } else {
            homeTopVariableBgOld()
        }
    }

    /**
     * There is no bundled default: when the old skin is unusable or lacks the file, the caller
     * gets null.
     */
    private fun homeTopVariableBgOld(): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.index?.topBackground))
            if (file.exists()) {
                BitmapFactory.decodeFile(file.absolutePath)
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * 首页底部背景
     * */
    fun homeBottomVariableBg(): Bitmap? {
        // Reads main?.background instead of index?.topBackground but otherwise behaves like
        // homeTopVariableBg, including returning null on a failed decode and switching no flag.
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.background))
            if (file.exists()) {
                BitmapFactory.decodeFile(file.absolutePath)
            } else {
                homeBottomVariableBgOld()
            }
        } else {
            homeBottomVariableBgOld()
        }
    }

    /**
     * Old-skin step for the bottom background. Like the top one, it has no bundled drawable and
     * ends in null.
     */
    private fun homeBottomVariableBgOld(): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.background))
            if (file.exists()) {
                BitmapFactory.decodeFile(file.absolutePath)
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Normal icon of tab 1, list index 0, and the pattern all twelve tab methods follow. A present
     * new-skin file is returned even if decoding yields null, after the new home flag is switched
     * off. A missing file switches the flag off and falls to the old skin in the same call. Since
     * the flag is shared, one failure sends every later tab lookup past the new skin.
     */
    fun homeBottomVariableIconNormal1(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.party?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                // The null result is still returned below, which is what makes
                // getHomeVariableIconList see a null and retry with the flag now off.
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                // A missing file, unlike a failed decode, gets an answer right away from the old
                // skin, so it leaves no null in the list and causes no retry.
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconNormal1Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconNormal1Old(context)
        }
    }

    /**
     * Old-skin step for tab 1. A present file is decoded as is; a missing one switches the old
     * home flag off and yields the bundled drawable. With no usable old skin, the drawable is
     * decoded afresh on every call.
     */
    private fun homeBottomVariableIconNormal1Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.party?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                // Only the flag changes here and the null bitmap is returned. On the retry,
                // hasOldAppHomeIcon is false, so this tab gets the drawable.
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_room_grey)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_room_grey)
        }
    }

    /**
     * Tapped icon of tab 1, list index 1, from the skin's party tap entry, ending in
     * tab_room_selected.
     */
    fun homeBottomVariableIconTap1(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.party?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconTap1Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconTap1Old(context)
        }
    }

    /**
     * Shares the old home flag with the other eleven old-skin tab methods, so a failure here moves
     * every later tab to its drawable as well.
     */
    private fun homeBottomVariableIconTap1Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.party?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_room_selected)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_room_selected)
        }
    }

    /**
     * Tab 2 normal icon, list index 2, from the skin's feed entry.
     */
    fun homeBottomVariableIconNormal2(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.feed?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconNormal2Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconNormal2Old(context)
        }
    }

    /**
     * Falls back to tab_feed_grey both when the old file is missing and when the old skin is
     * unusable.
     */
    private fun homeBottomVariableIconNormal2Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.feed?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_feed_grey)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_feed_grey)
        }
    }

    /**
     * Tab 2 tapped icon, list index 3, from feed tap.
     */
    fun homeBottomVariableIconTap2(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.feed?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconTap2Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconTap2Old(context)
        }
    }

    private fun homeBottomVariableIconTap2Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.feed?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_feed_selected)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_feed_selected)
        }
    }

    /**
     * Tab 3 normal icon, list index 4, from the skin's sing entry.
     */
    fun homeBottomVariableIconNormal3(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.sing?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconNormal3Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconNormal3Old(context)
        }
    }

    private fun homeBottomVariableIconNormal3Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.sing?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_sing_grey)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_sing_grey)
        }
    }

    /**
     * Tab 3 tapped icon, list index 5.
     */
    fun homeBottomVariableIconTap3(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.sing?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconTap3Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconTap3Old(context)
        }
    }

    private fun homeBottomVariableIconTap3Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.sing?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_sing_selected)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_sing_selected)
        }
    }

    /**
     * Tab 4 normal icon, list index 6, from the skin's family entry.
     */
    fun homeBottomVariableIconNormal4(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.family?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconNormal4Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconNormal4Old(context)
        }
    }

    private fun homeBottomVariableIconNormal4Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.family?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_family_grey)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_family_grey)
        }
    }

    /**
     * Tab 4 tapped icon, list index 7.
     */
    fun homeBottomVariableIconTap4(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.family?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconTap4Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconTap4Old(context)
        }
    }

    private fun homeBottomVariableIconTap4Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.family?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_family_selected)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_family_selected)
        }
    }

    /**
     * Tab 5 normal icon, list index 8, from the skin's chat entry.
     */
    fun homeBottomVariableIconNormal5(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.chat?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconNormal5Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconNormal5Old(context)
        }
    }

    private fun homeBottomVariableIconNormal5Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.chat?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_chat_grey)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_chat_grey)
        }
    }

    /**
     * Tab 5 tapped icon, list index 9.
     */
    fun homeBottomVariableIconTap5(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.chat?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconTap5Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconTap5Old(context)
        }
    }

    private fun homeBottomVariableIconTap5Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.chat?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_chat_selected)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_chat_selected)
        }
    }

    /**
     * Tab 6 normal icon, list index 10, from the skin's me entry.
     */
    fun homeBottomVariableIconNormal6(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.me?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconNormal6Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconNormal6Old(context)
        }
    }

    private fun homeBottomVariableIconNormal6Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.me?.normal))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_me_grey)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_me_grey)
        }
    }

    /**
     * Tab 6 tapped icon and the last list entry, index 11.
     */
    fun homeBottomVariableIconTap6(context: Context): Bitmap? {
        return if (hasNewAppHomeIcon()) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.main?.me?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewHomeAvailable = false
                homeBottomVariableIconTap6Old(context)
            }/*无新皮肤*/
        } else {
            homeBottomVariableIconTap6Old(context)
        }
    }

    private fun homeBottomVariableIconTap6Old(context: Context): Bitmap? {
        return if (hasOldAppHomeIcon()) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.main?.me?.tap))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldHomeAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldHomeAvailable = false
                BitmapFactory.decodeResource(context.resources, R.drawable.tab_me_selected)
            }
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.tab_me_selected)
        }
    }

    /*
* 我的页面 功能相关
* */

    fun meFunctionVariableIconByPosition(context: Context, index: Int): Bitmap? {
        // The new skin is used only if hasNewAppIcon passes, its myIcons is not empty and index
        // lies within it. For example, with three entries, index 3 fails 2 >= 3 and goes to the
        // old skin. Failures here switch off the non-home new flag, not the home one.
        return if (hasNewAppIcon() && !CollectionUtils.isEmpty(appIconSkinNew!!.myIcons) && appIconSkinNew!!.myIcons!!.size - 1 >= index) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.myIcons!![index]))
            if (file.exists()) {
                // A file that exists but cannot be decoded gives null without trying the old skin,
                // while a missing file below falls through to it.
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewAvailable = false
                meFunctionVariableIconByPositionOld(context, index)
            }
        } else {
            meFunctionVariableIconByPositionOld(context, index)
        }
    }

    private fun meFunctionVariableIconByPositionOld(context: Context, index: Int): Bitmap? {
        // Applies the same emptiness and bounds checks to the old skin's myIcons before reading a
        // file.
        return if (hasOldAppIcon() && !CollectionUtils.isEmpty(appIconSkinOld!!.myIcons) && appIconSkinOld!!.myIcons!!.size - 1 >= index) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.myIcons!![index]))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldAvailable = false
                // Bundled defaults by position: indexes 0, 1 and 2 each have their own drawable,
                // and every other index gets the album drawable.
                when (index) {
                    0 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_room)
                    1 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_favoritedposts)
                    2 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_draft)
                    else -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_album)
                }
            }
        } else {
            // Same mapping when the old skin is unusable, so a change to the positions must be
            // made in both when blocks.
            when (index) {
                0 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_room)
                1 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_favoritedposts)
                2 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_draft)
                else -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_album)
            }
        }
    }

    /*
   * 我的页面 公共相关
   * */
    fun mePublicVariableIconByPosition(context: Context, index: Int): Bitmap? {
        // Public me-page icons use commIcons with the same checks, flags and fallback order as
        // meFunctionVariableIconByPosition.
        return if (hasNewAppIcon() && !CollectionUtils.isEmpty(appIconSkinNew!!.commIcons) && appIconSkinNew!!.commIcons!!.size - 1 >= index) {
            val file = File(appIconSkinFileNewRoot + FileUtils.splitUrl(appIconSkinNew!!.commIcons!![index]))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinNewAvailable = false
                }
                decodeFile
            } else {
                appIconSkinNewAvailable = false
                mePublicVariableIconByPositionOld(context, index)
            }
        } else {
            mePublicVariableIconByPositionOld(context, index)
        }
    }

    private fun mePublicVariableIconByPositionOld(context: Context, index: Int): Bitmap? {
        // Old-skin step with the same bounds check against the old skin's commIcons.
        return if (hasOldAppIcon() && !CollectionUtils.isEmpty(appIconSkinOld!!.commIcons) && appIconSkinOld!!.commIcons!!.size - 1 >= index) {
            val file = File(appIconSkinFileOldRoot + FileUtils.splitUrl(appIconSkinOld!!.commIcons!![index]))
            if (file.exists()) {
                val decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                if (decodeFile == null || decodeFile.isRecycled) {
                    appIconSkinOldAvailable = false
                }
                decodeFile
            } else {
                appIconSkinOldAvailable = false
                when (index) {
                    0 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_level)
                    1 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_badgewall)
                    2 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_collection)
                    3 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_avatar)
                    4 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_missions)
                    // Index 5 has no bundled drawable and yields null, so callers must handle a
                    // null bitmap at that position. Every index from 8 up gets the help drawable.
                    5 -> null
                    6 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_vip)
                    7 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_cp)
                    else -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_help)
                }
            }
        } else {
            // Mirror of the mapping above for when the old skin is unusable. The two when blocks
            // must stay in step.
            when (index) {
                0 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_level)
                1 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_badgewall)
                2 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_collection)
                3 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_avatar)
                4 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_missions)
                5 -> null
                6 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_vip)
                7 -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_cp)
                else -> BitmapFactory.decodeResource(context.resources, R.drawable.myhomepage_help)
            }
        }
    }




}
