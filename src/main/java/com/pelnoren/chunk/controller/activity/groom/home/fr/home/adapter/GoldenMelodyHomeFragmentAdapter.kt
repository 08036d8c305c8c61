/*
 * Feeds a RecyclerView with a looping carousel of style entities. Once any style is present,
 * getItemCount reports Int.MAX_VALUE, and each adapter position is folded back onto the list by
 * taking it modulo the list size. onBind appends entities and refreshes a range. getCurrentStyle
 * maps a position to an entity, and updateSelect and onSelectStyleId map a style to a position.
 * That returned position lies near the middle of the virtual range and is aligned to a multiple of
 * the list size, so the user can scroll either way from it.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.party.R

class GoldenMelodyHomeFragmentAdapter(val mClickListener: OnBaseClickListener) : BaseRecyclerViewAdapter<GoldenMelodyHomeFragmentAdapterHolder>() {

    private val entity: ArrayList<GoldenMelodyHomeStyleEntity> = arrayListOf()
    /**
     * Built once and handed to every holder: a default placeholder, corners rounded by 10dp, and
     * setDuplicateLoadUriToDisplay(false).
     */
    private var options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
            .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f)))
            .setDuplicateLoadUriToDisplay(false)
            .build()

    // Effectively endless list; items repeat by position modulo the entity count. Empty until
    // styles are added.
    override fun getItemCount(): Int =
            if (entity.isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoldenMelodyHomeFragmentAdapterHolder =
            GoldenMelodyHomeFragmentAdapterHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.golden_melody_home_fragment_adapter_item_layout, parent, false),
                    options,
                    mClickListener
            )

    override fun onBindViewHolder(holder: GoldenMelodyHomeFragmentAdapterHolder, position: Int) {
        // The list is never empty here, because getItemCount returns 0 for an empty list. With 3
        // entities, position 7 binds entity 1.
        val p = position % entity.size
        holder.onBind(entity[p], position)
    }

    /**
     * Entities are appended after any already held. The quick-match style is tagged type 1 and
     * each grab style type 3, and null entries are skipped.
     */
    fun onBind(matchQuickStyle: GoldenMelodyHomeStyleEntity?, grabStyles: ArrayList<GoldenMelodyHomeStyleEntity?>?, first: Int, last: Int) {

        matchQuickStyle?.apply {
            this.type = 1
            entity.add(this)
        }

        grabStyles?.forEach {
            it?.apply {
                this.type = 3
                entity.add(this)
            }
        }

        // The range covers both ends, so first 2 and last 5 refresh 4 items. Equal bounds trigger
        // no refresh at all.
        if(first != last) {
            notifyItemRangeChanged(first, (last - first) + 1)
        }

    }

    fun getCurrentStyle(firstVisibleItemPosition: Int): GoldenMelodyHomeStyleEntity? {
        return try {
            // For an empty list the modulo by zero throws ArithmeticException, which the catch
            // below turns into null.
            val p = (firstVisibleItemPosition) % entity.size
            entity[p]
        }catch (e: Exception){
            null
        }
    }

    /**
     * Returns 0 plus the centred offset when no style id matches, and 0 for an empty list.
     */
    fun updateSelect(style: GoldenMelodyHomeStyleEntity): Int {
        var i = 0
        for(it in 0 until entity.size){
            val p = entity[it]
            if(p.styleId == style.styleId){
                i = it
                break
            }
        }

        // dex is 1073741822. With 3 entities, dex % 3 is 2, so the base is 1073741820. A match at
        // index 1 returns 1073741821, and 1073741821 % 3 gives 1 again.
        val dex = (Int.MAX_VALUE / 2) - 1
        return if (entity.isEmpty()) i else i + (dex - (dex % entity.size))
    }

    /**
     * Same centring as updateSelect, but it matches on a raw id. If no id matches, it returns the
     * base offset for index 0.
     */
    fun onSelectStyleId(styleId: Int): Int {
        var i = 0
        for(it in 0 until entity.size){
            val p = entity[it]
            if(p.styleId == styleId){
                i = it
                break
            }
        }
        val dex = (Int.MAX_VALUE / 2) - 1
        return if (entity.isEmpty()) i else i + (dex - (dex % entity.size))
    }


}
