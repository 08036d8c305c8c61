/*
 * Collects order and product fields, fills them from a product JSON in build, and turns them into
 * a JSON string for a web page in getH5Parameter. build turns the product's "extra" object into a
 * one-element trades array whose keys depend on productCode. The Parcel constructor and
 * writeToParcel both handle the parent's fields first, then these ten fields in one fixed order.
 */
package com.pelnoren.chunk.model.user.shop

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.lang.LangManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RefundWebEntity : WebPayExtendEntity, Parcelable {
    var orderId: String? = null
    var productId: String? = null
    var name: String? = null
    var price: Long = 0
    var usdPrice: Long = 0
    var trades: String? = null
    var token: String? = null
    var userId: Int = 0
    private var creditCardSupport: Int = 0
    var withoutPromotion: Boolean = false
        private set

    constructor()

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the parent reads its
     * part; changing either side alone misaligns every later field.
     */
    constructor(parcel: Parcel) : super(parcel) {
        orderId = parcel.readString()
        productId = parcel.readString()
        name = parcel.readString()
        price = parcel.readLong()
        usdPrice = parcel.readLong()
        trades = parcel.readString()
        token = parcel.readString()
        userId = parcel.readInt()
        creditCardSupport = parcel.readInt()
        // withoutPromotion travels as one byte, 1 for true and 0 for false.
        withoutPromotion = parcel.readByte() != 0.toByte()
    }

    override fun clone(): Any {
        return super.clone()
    }
    /**
     * trades is put as a string, not as a nested array. A null orderId or trades drops that key,
     * because JSONObject.put removes the key when given null.
     */
    @Throws(JSONException::class)
    fun getH5Parameter(): String {
        val json = JSONObject()
        json.put("originalTradeId", orderId)
        json.put("trades", trades)
        json.put("amount", price)
        json.put("systemLang", LangManager.instance().getSysLangType().getCode())
        return json.toString()
    }

    /**
     * Only a stored value of exactly 1 counts; 0, the default, and any other number give false.
     */
    fun isCreditCardSupport(): Boolean {
        return creditCardSupport == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(orderId)
        parcel.writeString(productId)
        parcel.writeString(name)
        parcel.writeLong(price)
        parcel.writeLong(usdPrice)
        parcel.writeString(trades)
        parcel.writeString(token)
        parcel.writeInt(userId)
        parcel.writeInt(creditCardSupport)
        // This mirrors the byte read in the Parcel constructor.
        parcel.writeByte(if (withoutPromotion) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RefundWebEntity> = object : Parcelable.Creator<RefundWebEntity> {
            override fun createFromParcel(source: Parcel): RefundWebEntity {
                return RefundWebEntity(source)
            }

            override fun newArray(size: Int): Array<RefundWebEntity?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * optString yields an empty string, not null, for a missing productId or name, and missing
         * numbers become 0.
         */
        @JvmStatic
        fun build(
            orderId: String,
            productJson: JSONObject,
            withoutPromotion: Boolean
        ): RefundWebEntity {
            val data = RefundWebEntity()
            // The inherited parsing runs first, so the assignments below win over anything it sets
            // for the same fields.
            data.initSelf(productJson)
            data.orderId = orderId
            data.productId = productJson.optString("productId")
            val productCode = productJson.optString("productCode")
            data.name = productJson.optString("name")
            data.price = productJson.optLong("price")
            data.usdPrice = productJson.optLong("usdPrice")
            data.creditCardSupport = productJson.optInt("creditCardSupport", 0)
            data.withoutPromotion = withoutPromotion
            val quantity = productJson.optInt("quantity")
            val extra = productJson.optJSONObject("extra")
            // trades is built only when "extra" is an object and productCode is non-empty;
            // otherwise it stays null.
            extra?.run {
                //课程Id
                val lessonId = this.optInt("lessonId")
                //课包Id
                val lessonSetId = this.optInt("lessonSetId")
                val packId = this.optInt("packId")
                val positionId = this.optInt("positionId")
                //礼包来源
                val packSource = this.optInt("packSource")

                val trade = JSONObject()
                trade.put("quantity", quantity)
                trade.put("productCode", productCode)
                trade.put("productId", data.productId)
                // KD, VIP, GOLD and any unlisted code keep only quantity, productCode and
                // productId. For example, LESSON with productId "p1", quantity 2 and extra
                // {"lessonId":12} gives
                // [{"quantity":2,"productCode":"LESSON","productId":"p1","lessonId":12}].
                if (!TextUtils.isEmpty(productCode)) {
                    when (productCode) {
                        "KD", "VIP", "GOLD" -> {

                        }
                        "PACK_NOVICE" -> {
                            // Ids missing from extra default to 0 and are still written.
                            trade.put("packId", packId)
                            trade.put("packSource", packSource)
                        }
                        "PACK_GIVE" -> {
                            /*------------- 赠送礼包专属参数 -------------*/
                            trade.put("packId", packId)
                            trade.put("positionId", positionId)
                            trade.put("packSource", packSource)
                        }
                        "LESSON" -> {
                            trade.put("lessonId", lessonId)
                        }
                        "LESSON_SET" -> {
                            trade.put("lessonSetId", lessonSetId)
                        }
                    }

                    val array = JSONArray()
                    array.put(trade)
                    data.trades = array.toString()
                }
            }
            return data
        }
    }
}
