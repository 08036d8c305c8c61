/*
 * Builds a user-panel snapshot from one JSON object: couple and guide info, display tags, family
 * data, per-game records with optional medals, a golden medal panel, gallery works and a
 * shark-bite record. It also carries that snapshot across a Parcel. initSelf is the only JSON
 * path, and the JSON constructor calls it after the primary constructor has set every default.
 * writeToParcel and CREATOR.createFromParcel must visit the sixteen fields in exactly the same
 * order with the same encoding, or every value after a mismatch is read from the wrong bytes.
 */
package com.pelnoren.chunk.model.user

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.DrawguessRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GrabRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GuessRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SharkBiteRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SingerDuelRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SongquizRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.UserFamilyCounterEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every field is mutable and nullable except positioning and showMedalWall. positioning defaults
 * to 2, the same fallback initSelf uses when the JSON lacks it. showMedalWall defaults to 0, which
 * is also what optInt yields for a missing key.
 */
data class UserPartInfo2(
    var userCoupleInfo: UserCoupleInfo? = null
    , var guideInfo: UserPanelGuideInfo? = null
    , var positioning: Int = 2
    , var displayTags: ArrayList<UserPanelDisplayInfo>? = null
    , var familyEntity: FamilyEntity? = null
    , var familyRole: GroupRoleEntity? = null
    , var familyCounter: UserFamilyCounterEntity? = null
    , var songquizRecordEntity: SongquizRecordEntity? = null
    , var singerDuelRecordEntity: SingerDuelRecordEntity? = null
    , var showMedalWall: Int = 0
    , var drawguessRecordEntity: DrawguessRecordEntity? = null
    , var grabRecordEntity: GrabRecordEntity? = null
    , var guessRecordEntity: GuessRecordEntity? = null
    , var goldenMedalPanelEntity: GoldenMedalPanelEntity? = null
    , var galleryWorks: MutableList<GalleryWorkEntity>? = null
    , var sharkBiteRecord: SharkBiteRecordEntity? = null
): IEntity, Parcelable {


    /**
     * Delegates to the no-argument primary constructor so all fields start at their defaults, then
     * overwrites them from JSON. A null object leaves the defaults untouched.
     */
    public constructor(`object`: JSONObject?) : this() {
        initSelf(`object`)
    }

    /**
     * Does nothing for a null object. Only userCoupleInfo, guideInfo, positioning, showMedalWall
     * and sharkBiteRecord are reassigned on every call. Every other field is written only when its
     * key holds the expected JSON type, so calling this again on a reused instance keeps the old
     * values for keys the new JSON omits.
     */
    override fun initSelf(`object`: JSONObject?) {
        `object` ?.let {
            val partner = `object`.optJSONObject("coupleInfo")
            userCoupleInfo = if (partner == null) null else UserCoupleInfo(partner)
            val guide = `object`.optJSONObject("guideNum")
            guideInfo = if (guide == null) null else UserPanelGuideInfo(guide)
            val displayArray = `object`.optJSONArray("displayDurations")
            // The list is created only for a non-empty array, so a missing or empty
            // "displayDurations" leaves displayTags as it was (null on a fresh instance).
            if (displayArray != null && displayArray.length() > 0) {
                displayTags = ArrayList()
                var i = 0
                val length = displayArray.length()
                while (i < length) {
                    displayTags ?.add(UserPanelDisplayInfo(displayArray.optJSONObject(i)))
                    i++
                }
            }
            // optInt with a fallback returns 2 when the key is absent or its value cannot be read
            // as a number, and it coerces numeric strings such as "3" to 3.
            positioning = `object`.optInt("positioning", 2)
            `object`.optJSONObject("family") ?.run {
                familyEntity = FamilyEntity(this)
            }
            `object`.optJSONObject("userFamilyInfo") ?.run {
                familyRole = GroupRoleEntity(this)
            }
            `object`.optJSONObject("familyCounter") ?.run {
                familyCounter = UserFamilyCounterEntity(this)
            }
            // The panel is created whenever "medals" is an object, even if both arrays are
            // missing, and acquiredTotal then becomes 0. Array entries that are not objects are
            // skipped. For example, chatArea [{"levelId":1,"medalId":5,"level":2}, "x"] yields one
            // SimpleMedalWallEntity(1, 5, 2).
            `object`.optJSONObject("medals") ?.run {
                goldenMedalPanelEntity = GoldenMedalPanelEntity()
                optJSONArray("chatArea") ?.run {
                    var chatAreas : ArrayList<SimpleMedalWallEntity> = ArrayList()
                    for (index in 0 until length()) {
                        var chatArea = optJSONObject(index)
                        if (chatArea != null) {
                            chatAreas.add(
                                SimpleMedalWallEntity(
                                    chatArea.optInt("levelId"),
                                    chatArea.optInt("medalId"),
                                    chatArea.optInt("level")
                                )
                            )
                        }
                    }
                    goldenMedalPanelEntity?.chatArea = chatAreas
                }
                // Parsed the same way as chatArea. A missing array leaves profilePage unassigned
                // on the new panel, while an empty array assigns an empty list.
                optJSONArray("profilePage") ?.run {
                    var profilePage : ArrayList<SimpleMedalWallEntity> = ArrayList()
                    for (index in 0 until length()) {
                        var chatArea = optJSONObject(index)
                        if (chatArea != null) {
                            profilePage.add(
                                SimpleMedalWallEntity(
                                    chatArea.optInt("levelId"),
                                    chatArea.optInt("medalId"),
                                    chatArea.optInt("level")
                                )
                            )
                        }
                    }
                    goldenMedalPanelEntity?.profilePage = profilePage
                }
                goldenMedalPanelEntity?.acquiredTotal = optInt("acquiredTotal")
            }
            // Always assigned, so a missing key resets the flag to 0.
            `object`.optInt("showMedalWall") .run {
                showMedalWall = this
            }
            // Game records are created only when their key holds an object, and any missing
            // numeric key becomes 0. Here correctNum is read as a double with a 0.0 fallback,
            // while guessRecord reads the same key name as an int.
            `object`.optJSONObject("songquizRecord") ?.run {
                // The medal is null when "medal" is absent or not an object, and the record is
                // still built without it.
                var medal = optJSONObject("medal") ?.run {
                    SimpleMedalWallEntity(
                        optInt("levelId"),
                        optInt("medalId"),
                        optInt("level")
                    )
                }

                songquizRecordEntity = SongquizRecordEntity(
                    optInt("playNum"),
                    optInt("mvpNum"),
                    optDouble("correctNum", 0.0),
                    optInt("winRate"),
                    medal
                )
            }
            // Same pattern as songquizRecord. This record reads snippetPassNum in place of the mvp
            // and correct counts.
            `object`.optJSONObject("singerduelRecord") ?.run {
                var medal = optJSONObject("medal") ?.run {
                    SimpleMedalWallEntity(
                        optInt("levelId"),
                        optInt("medalId"),
                        optInt("level")
                    )
                }

                singerDuelRecordEntity = SingerDuelRecordEntity(
                    optInt("playNum"),
                    optInt("snippetPassNum"),
                    optInt("winRate"),
                    medal
                )
            }
            // Uses tacitCount, totalScore and championCount, so a drawguessRecord holding only
            // playNum or winRate produces all-zero counters.
            `object`.optJSONObject("drawguessRecord") ?.run {
                var medal = optJSONObject("medal") ?.run {
                    SimpleMedalWallEntity(
                        optInt("levelId"),
                        optInt("medalId"),
                        optInt("level")
                    )
                }

                drawguessRecordEntity = DrawguessRecordEntity(
                    optInt("tacitCount"),
                    optInt("totalScore"),
                    optInt("championCount"),
                    medal
                )
            }

            // The key "MVPTimes" is matched case-sensitively by JSONObject, so "mvpTimes" would
            // read as 0.
            `object`.optJSONObject("grabRecord") ?.run {
                var medal = optJSONObject("medal") ?.run {
                    SimpleMedalWallEntity(
                        optInt("levelId"),
                        optInt("medalId"),
                        optInt("level")
                    )
                }

                grabRecordEntity = GrabRecordEntity(
                    optInt("championTimes"),
                    optInt("MVPTimes"),
                    optInt("songPoolNum"),
                    medal
                )
            }
            // Unlike songquizRecord, correctNum is taken as an int, so 3.7 in the JSON becomes 3.
            `object`.optJSONObject("guessRecord") ?.run {
                var medal = optJSONObject("medal") ?.run {
                    SimpleMedalWallEntity(
                        optInt("levelId"),
                        optInt("medalId"),
                        optInt("level")
                    )
                }

                guessRecordEntity = GuessRecordEntity(
                    optInt("playNum"),
                    optInt("mvpNum"),
                    optInt("correctNum"),
                    optInt("winRate"),
                    medal
                )
            }

            // Unlike displayTags, an empty array still produces an empty, non-null list. Each
            // element is passed through optJSONObject, which yields null for any element that is
            // not an object.
            `object`.optJSONArray("galleryWorks") ?.run {
                galleryWorks = ArrayList()
                var i = 0
                val length = length()
                while (i < length) {
                    galleryWorks ?.add(GalleryWorkEntity(optJSONObject(i)))
                    i++
                }
            }

            // Presence is tested with has(). If the key exists but its value is not an object (for
            // example JSON null), optJSONObject returns null and that null is passed to the
            // constructor. A missing key resets the field to null.
            sharkBiteRecord = if (`object`.has("sharkbiteRecord")) {
                SharkBiteRecordEntity(`object`.optJSONObject("sharkbiteRecord"))
            } else {
                null
            }

        }
    }

    /**
     * Reports true only when couple info is present and passes its own check. No other field
     * affects the result.
     */
    override fun assertSelfNonNull(): Boolean {
        return userCoupleInfo != null && userCoupleInfo!!.assertSelfNonNull()
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested objects written with their own writeToParcel carry no class name. Each is therefore
     * preceded by a 1 (present) or 0 (null) int, and the reader must call the matching CREATOR
     * directly. Fields written with writeParcelable encode null and their class themselves, and
     * must be read back with readParcelable.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        userCoupleInfo ?.run {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }
        guideInfo ?.run {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }
        out.writeInt(positioning)
        // Lists are encoded as a presence flag, a size, then each item. Two tags give 1, 2, item,
        // item; an empty list gives 1, 0; null gives just 0.
        displayTags ?.run {
            out.writeInt(1) // marks the list as present
            out.writeInt(size)
            for (info in this) {
                info.writeToParcel(out, flags)
            }
        } ?: run {
            out.writeInt(0)
        }

        // The three family objects, goldenMedalPanelEntity and sharkBiteRecord use
        // writeParcelable, so their slots hold Parcel's own null or class-name encoding rather
        // than a 1/0 flag.
        out.writeParcelable(familyEntity, flags)

        out.writeParcelable(familyRole, flags)

        out.writeParcelable(familyCounter, flags)

        songquizRecordEntity ?.run {
            out.writeInt(1)
            this.writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }

        singerDuelRecordEntity ?.run {
            out.writeInt(1)
            this.writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }

        // Written between the singer-duel and draw-guess records, and the reader takes it at the
        // same position.
        out.writeInt(showMedalWall)

        drawguessRecordEntity ?.run {
            out.writeInt(1)
            this.writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }

        grabRecordEntity ?.run {
            out.writeInt(1)
            this.writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }

        guessRecordEntity ?.run {
            out.writeInt(1)
            this.writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }
        out.writeParcelable(goldenMedalPanelEntity, flags)
        // Same flag, size and items layout as displayTags. This keeps null and empty galleries
        // distinct after the round trip.
        galleryWorks ?.run {
            out.writeInt(1) // marks the list as present
            out.writeInt(size)
            for (entity in this) {
                entity.writeToParcel(out, flags)
            }
        } ?: run {
            out.writeInt(0)
        }

        out.writeParcelable(sharkBiteRecord, flags)
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, then passes them positionally
     * to the primary constructor, whose parameter order matches the field order.
     */
    companion object CREATOR : Parcelable.Creator<UserPartInfo2> {
        override fun createFromParcel(parcel: Parcel): UserPartInfo2 {
            // Zero means the writer found null. Any other value means a UserCoupleInfo body
            // follows immediately.
            val nullable = parcel.readInt()
            val userCoupleInfo =
                if (nullable == 0) null else UserCoupleInfo.CREATOR.createFromParcel(
                    parcel
                )

            val nullable1 = parcel.readInt()
            val guideInfo =
                if (nullable1 == 0) null else UserPanelGuideInfo.CREATOR.createFromParcel(
                    parcel
                )

            val positioning = parcel.readInt()

            val nullable2 = parcel.readInt()
            // A zero flag yields null. Otherwise the next int is the item count, which is also
            // used as the initial capacity, and that many items are read in sequence.
            val displayTags = if (nullable2 == 0) null else {
                val size = parcel.readInt()
                ArrayList<UserPanelDisplayInfo>(size).run {
                    for (index in 0 until size) {
                        add(UserPanelDisplayInfo.CREATOR.createFromParcel(parcel))
                    }
                    this
                }
            }
            // The class loader of this class resolves the class name that writeParcelable stored.
            // A null value written there comes back as null.
            val familyEntity = parcel.readParcelable<FamilyEntity>(
                UserPartInfo2::class.java.classLoader
            )
            val familyRole= parcel.readParcelable<GroupRoleEntity>(
                UserPartInfo2::class.java.classLoader
            )
            val familyCounter = parcel.readParcelable<UserFamilyCounterEntity>(
                UserPartInfo2::class.java.classLoader
            )

            // Each of the five game records uses the same 1/0 flag written by writeToParcel, so a
            // null record costs one int in the parcel.
            var recordPesult = parcel.readInt()
            var songquizRecordEntity = if (recordPesult == 0) {
                null
            } else {
                SongquizRecordEntity.CREATOR.createFromParcel(parcel)
            }

            var recordPesult2 = parcel.readInt()
            var singerDuelRecordEntity = if (recordPesult2 == 0) {
                null
            } else {
                SingerDuelRecordEntity.CREATOR.createFromParcel(parcel)
            }
            // Read between the singer-duel and draw-guess records to match the write order, and no
            // flag precedes it.
            var showMedalWall = parcel.readInt()

            var recordPesult3 = parcel.readInt()
            var drawguessRecordEntity = if (recordPesult3 == 0) {
                null
            } else {
                DrawguessRecordEntity.CREATOR.createFromParcel(parcel)
            }

            var recordPesult4 = parcel.readInt()
            var grabRecordEntity = if (recordPesult4 == 0) {
                null
            } else {
                GrabRecordEntity.CREATOR.createFromParcel(parcel)
            }

            var recordPesult5 = parcel.readInt()
            var guessRecordEntity = if (recordPesult5 == 0) {
                null
            } else {
                GuessRecordEntity.CREATOR.createFromParcel(parcel)
            }

            val goldenMedalPanelEntity = parcel.readParcelable<GoldenMedalPanelEntity>(
                UserPartInfo2::class.java.classLoader
            )

            val nullable3 = parcel.readInt()
            // Mirrors the displayTags decoding, so a gallery written as 1, 0 returns as an empty
            // list, not null.
            val galleryWorks = if (nullable3 == 0) null else {
                val size = parcel.readInt()
                ArrayList<GalleryWorkEntity>(size).run {
                    for (index in 0 until size) {
                        add(GalleryWorkEntity.CREATOR.createFromParcel(parcel))
                    }
                    this
                }
            }
            // Read last because sharkBiteRecord is the final value written.
            val sharkBiteRecord = parcel.readParcelable<SharkBiteRecordEntity>(
                UserPartInfo2::class.java.classLoader
            )



            return UserPartInfo2(
                userCoupleInfo,
                guideInfo,
                positioning,
                displayTags,
                familyEntity,
                familyRole,
                familyCounter,
                songquizRecordEntity,
                singerDuelRecordEntity,
                showMedalWall,
                drawguessRecordEntity,
                grabRecordEntity,
                guessRecordEntity,
                goldenMedalPanelEntity,
                galleryWorks,
                sharkBiteRecord
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator requires
         * for typed array unmarshalling.
         */
        override fun newArray(size: Int): Array<UserPartInfo2?> {
            return arrayOfNulls(size)
        }
    }
}
