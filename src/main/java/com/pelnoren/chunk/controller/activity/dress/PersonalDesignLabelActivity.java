/*
 * Lets the user pick labels from three groups, profile, tags and interests, held in a
 * PersonalDesignShareEntity that arrives and is returned under the "personal_design_data" extra.
 * receiveParam reads the entity and finds the highest label weight, initViews binds the views, and
 * initData shows each group in a flow layout or an empty-state text. Each label click goes through
 * setWeight, which numbers selected labels in the order they are picked by giving each the next
 * weight above all earlier ones. The complete button returns the entity with RESULT_OK and closes
 * with no animation.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.content.Intent;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.controller.adapter.dress.PersonalDesignLabelAdapter;
import com.pelnoren.chunk.model.dress.PersonalDesignLabelEntity;
import com.pelnoren.chunk.model.dress.PersonalDesignShareEntity;
import com.pelnoren.party.R;

import java.util.List;

public class PersonalDesignLabelActivity extends BaseActivity {
    private PersonalDesignShareEntity mPersonalDesignShareEntity;

    private SingleTypeFlowLayout singleTypeFlowLayoutMyInformation;
    private SingleTypeFlowLayout singleTypeFlowLayoutMyLabel;
    private SingleTypeFlowLayout singleTypeFlowLayoutMyInterest;
    private BaseTextView tvEmptyMyInformation;
    private BaseTextView tvEmptyMyLabel;
    private BaseTextView tvEmptyMyInterest;

    /**
     * Highest weight handed out so far; seeded from the incoming lists so new picks rank after
     * labels that already had weights.
     */
    private int currentWeight = 0;
    /**
     * Leaves the entity null when the intent or extra is missing, and initData then returns
     * without touching the views.
     */
    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mPersonalDesignShareEntity = intent.getParcelableExtra("personal_design_data");
            if (mPersonalDesignShareEntity != null) {
                if (!CollectionUtils.isEmpty(mPersonalDesignShareEntity.getProfile())) {
                    // Each loop raises currentWeight to its list's largest weight; lists whose
                    // weights are all 0 or below leave it at 0. E.g. weights 2 and 5 across the
                    // lists give 5.
                    for (PersonalDesignLabelEntity entity : mPersonalDesignShareEntity.getProfile()) {
                        if (currentWeight < entity.getWeight()) {
                            currentWeight = entity.getWeight();
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(mPersonalDesignShareEntity.getTags())) {
                    for (PersonalDesignLabelEntity entity : mPersonalDesignShareEntity.getTags()) {
                        if (currentWeight < entity.getWeight()) {
                            currentWeight = entity.getWeight();
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(mPersonalDesignShareEntity.getInterests())) {
                    for (PersonalDesignLabelEntity entity : mPersonalDesignShareEntity.getInterests()) {
                        if (currentWeight < entity.getWeight()) {
                            currentWeight = entity.getWeight();
                        }
                    }
                }

            }
        }
    }

    /**
     * Counts entries with a positive weight, which setWeight gives only to selected labels; a null
     * or empty list gives 0.
     */
    private int getWeight(List<PersonalDesignLabelEntity> list) {
        int count = 0;
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getWeight() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void initData() {
        if (mPersonalDesignShareEntity == null) {
           return;
        }
        List<PersonalDesignLabelEntity> profileList = mPersonalDesignShareEntity.getProfile();
        // Each group follows the same pattern: a null or empty list hides the flow layout and
        // shows its empty text; otherwise a new adapter, with clicks routed to setWeight, is
        // attached before its data is set.
        if (CollectionUtils.isEmpty(profileList)) {
            singleTypeFlowLayoutMyInformation.setVisibility(View.GONE);
            tvEmptyMyInformation.setVisibility(View.VISIBLE);
        } else {
            singleTypeFlowLayoutMyInformation.setVisibility(View.VISIBLE);
            tvEmptyMyInformation.setVisibility(View.GONE);

            PersonalDesignLabelAdapter adapter = new PersonalDesignLabelAdapter(this);
            adapter.setOnItemClickListener(new PersonalDesignLabelAdapter.OnItemClickListener() {
                @Override
                public void onClick(PersonalDesignLabelEntity entity) {
                    setWeight(entity);
                }
            });
            singleTypeFlowLayoutMyInformation.setAdapter(adapter);
            adapter.setData(profileList);
        }

        List<PersonalDesignLabelEntity> tagsList = mPersonalDesignShareEntity.getTags();
        if (CollectionUtils.isEmpty(tagsList)){
            singleTypeFlowLayoutMyLabel.setVisibility(View.GONE);
            tvEmptyMyLabel.setVisibility(View.VISIBLE);
        } else {
            singleTypeFlowLayoutMyLabel.setVisibility(View.VISIBLE);
            tvEmptyMyLabel.setVisibility(View.GONE);

            PersonalDesignLabelAdapter adapter = new PersonalDesignLabelAdapter(this);
            adapter.setOnItemClickListener(new PersonalDesignLabelAdapter.OnItemClickListener() {
                @Override
                public void onClick(PersonalDesignLabelEntity entity) {
                    setWeight(entity);
                }
            });
            singleTypeFlowLayoutMyLabel.setAdapter(adapter);
            adapter.setData(tagsList);
        }
        List<PersonalDesignLabelEntity> interestsList = mPersonalDesignShareEntity.getInterests();
        if (CollectionUtils.isEmpty(interestsList)) {
            singleTypeFlowLayoutMyInterest.setVisibility(View.GONE);
            tvEmptyMyInterest.setVisibility(View.VISIBLE);
        } else {
            singleTypeFlowLayoutMyInterest.setVisibility(View.VISIBLE);
            tvEmptyMyInterest.setVisibility(View.GONE);

            PersonalDesignLabelAdapter adapter = new PersonalDesignLabelAdapter(this);
            adapter.setOnItemClickListener(new PersonalDesignLabelAdapter.OnItemClickListener() {
                @Override
                public void onClick(PersonalDesignLabelEntity entity) {
                    setWeight(entity);
                }
            });
            singleTypeFlowLayoutMyInterest.setAdapter(adapter);
            adapter.setData(interestsList);
        }
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this,true);
        setContentView(R.layout.activity_personal_design_label_layout);

        singleTypeFlowLayoutMyInformation = (SingleTypeFlowLayout) findViewById(R.id.singleTypeFlowLayoutMyInformation);
        singleTypeFlowLayoutMyLabel = (SingleTypeFlowLayout) findViewById(R.id.singleTypeFlowLayoutMyLabel);
        singleTypeFlowLayoutMyInterest = (SingleTypeFlowLayout) findViewById(R.id.singleTypeFlowLayoutMyInterest);
        tvEmptyMyInformation = (BaseTextView) findViewById(R.id.tvEmptyMyInformation);
        tvEmptyMyLabel = (BaseTextView) findViewById(R.id.tvEmptyMyLabel);
        tvEmptyMyInterest = (BaseTextView) findViewById(R.id.tvEmptyMyInterest);
        // rootView gets the listener too, but only tvComplete has an action, so a rootView click
        // does nothing.
        findViewById(R.id.rootView).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.tvComplete).setOnClickListener(mOnBaseClickListener);
    }

    /**
     * Reads isSelected as the label's state after the click. A selected label gets the next
     * weight, e.g. with currentWeight 5 it gets 6 and currentWeight becomes 6; a deselected one
     * drops to 0. Other labels are not renumbered, so gaps can remain.
     */
    private void setWeight(PersonalDesignLabelEntity entity) {
        if (entity.isSelected()) {
            entity.setWeight(++currentWeight);
        } else {
            entity.setWeight(0);
        }
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.tvComplete) {
                onSaveSelectData();
            }
        }
    };

    /**
     * Sends back the entity under the key it came in with, carrying the weights setWeight set; if
     * no entity was received, the extra holds null.
     */
    private void onSaveSelectData() {
        Intent intent = new Intent();
        intent.putExtra("personal_design_data", mPersonalDesignShareEntity);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the activity with no transition.
        this.overridePendingTransition(0, 0);
    }
}
