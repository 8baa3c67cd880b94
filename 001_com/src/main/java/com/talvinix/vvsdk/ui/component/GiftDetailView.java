/*
 * Shows one PayChannel record as a gift detail card. bindGift stores the record and makes the view
 * visible, then refreshContent fills the title, badge, date line, condition text, progress and
 * flag icon from it. The record's sub-status decides which controls appear. With sub-status 2 the
 * code row and copy link show and the action button hides; otherwise the remaining-progress row
 * and the button show. Taps go to onClick, which either copies the code to the clipboard or hands
 * the record to the GiftClickListener, and then logs a label chosen by the record's type.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.PayChannelList.PayChannel;
import com.talvinix.vvsdk.ui.adapter.GiftAdapter.GiftClickListener;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;

public class GiftDetailView extends LinearLayout implements View.OnClickListener
{
    /**
     * Record last passed to bindGift. refreshContent and onClick both read it, so bindGift must
     * run before either of them.
     */
    private PayChannel gift;
    private TextView titleText;
    private TextView codeText;
    private TextView contentText;
    private TextView dateText;
    private TextView conditionDescText;
    private TextView soleDescText;
    
    private Button actionButton;
    private ImageView flagImage;
    
    private TextView remainStateText;
    private ProgressBar progressBar;
    
    private View codeLayout;
    private View remainStateLayout;
    private TextView copyText;
    
    public GiftDetailView(Context context)
    {
        this(context, null);
    }
    
    public GiftDetailView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public GiftDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // In preview mode inflation and initViews are skipped, so every child view field stays
        // null there.
        if (isInEditMode())
        { //在AndroidStudio中编辑时无法获取资源
            return;
        }
        // Inflates the layout into this view itself, so the ids looked up in initViews are
        // children of this LinearLayout.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ml_view_gift_detail"), this);
        initViews();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height becomes exactly the size in the parent's spec while the view is visible or
        // invisible, and zero when it is GONE; the width spec passes through unchanged. For
        // example, a height spec of AT_MOST 600 px gives this layout exactly 600 px while it is
        // shown.
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (getVisibility() == VISIBLE || getVisibility() == INVISIBLE)
        {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.EXACTLY));
        } else
        {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        }
    }
    
    /**
     * Receives the record when a tap is not a copy action. It may be null, and then such taps only
     * log a label.
     */
    private GiftClickListener callback;
    
    public void setCallback(GiftClickListener callback)
    {
        this.callback = callback;
    }
    
    
    /**
     * Looks up each child by resource name at runtime. It must run after inflation, and every
     * later method relies on these fields being set.
     */
    protected void initViews()
    {
        titleText = (TextView) findViewById(ResourceUtil.getIdResource("tv_giftTitle"));
        codeText = (TextView) findViewById(ResourceUtil.getIdResource("tv_giftCode"));
        contentText = (TextView) findViewById(ResourceUtil.getIdResource("tv_giftContent"));
        dateText = (TextView) findViewById(ResourceUtil.getIdResource("tv_giftDate"));
        conditionDescText = (TextView) findViewById(ResourceUtil.getIdResource("tv_getConditionDesc"));
        soleDescText = (TextView) findViewById(ResourceUtil.getIdResource("tv_soleDesc"));
        actionButton = (Button) findViewById(ResourceUtil.getIdResource("btn_operation"));
        remainStateText = (TextView) findViewById(ResourceUtil.getIdResource("tv_remainState"));
        copyText = (TextView) findViewById(ResourceUtil.getIdResource("tv_copy"));
        codeLayout = findViewById(ResourceUtil.getIdResource("lyt_giftCode"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getIdResource("pgb_process"));
        remainStateLayout = findViewById(ResourceUtil.getIdResource("lyt_remainState"));
        flagImage = (ImageView) findViewById(ResourceUtil.getIdResource("iv_giftFlag"));
    }
    
    @Override
    public void onClick(View v)
    {
        // Sub-status 2 is the state in which refreshContent shows the code row and wires only the
        // copy link, so a tap here copies the codes; any other state forwards the record to the
        // callback.
        if (gift.getSubStatus() == 2)
        {
            //========================拷贝文本到剪切板======================:
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label comes from a string resource, and the clip text is the raw codes
            // without the prefix shown in codeText.
            ClipData clip = ClipData.newPlainText(ResourceUtil.getString3("ml_paste_gift_code"), gift.getCodes());
            cmb.setPrimaryClip(clip);
    
            // Confirms the copy with a toast anchored to this view.
            ToastUtil.showAnchored(ResourceUtil.getStringId("ml_other_18"), this);
            
        } else if (callback != null)
        {
            callback.onGiftSelected(gift);
        }
        
        // The label is logged after either branch, even when no callback is set. Types 101 and 201
        // share one label, and every other type gets the other.
        if (this.gift.getType() == 101 || this.gift.getType() == 201)
        {
            SdkApi.getInstance().logLabel("9-10-3");
        } else
        {
            SdkApi.getInstance().logLabel("6-1-3");
        }
    }
    
    public void hide()
    {
        // If the view is measured while GONE, onMeasure gives it zero height.
        setVisibility(GONE);
    }
    
    public void bindGift(PayChannel gift)
    {
        // Visibility is set before the refresh, so calling this on a hidden view shows it with the
        // new record, which replaces any earlier one.
        setVisibility(VISIBLE);
        this.gift = gift;
        refreshContent();
    }
    
    public void refreshContent()
    {
        // Rebuilds every field from the current record and can be called again after the record
        // changes.
        titleText.setText(gift.getDescription());
        String content = gift.getBadge();
        contentText.setText(content);
        String date;
        // Third-party records put their extra info before the end-time label; other records use a
        // fixed prefix. In both cases the parts are joined with no separator before the time-limit
        // text.
        if (gift.isThirdParty())
        {
            date = gift.getExtraInfo() + ResourceUtil.getString3("ml_gift_convert_end_time") + gift.getTimeLimitText();
        } else
        {
            date = ResourceUtil.getString3("ml_other_17") + gift.getTimeLimitText();
        }
        dateText.setText(date);
        if (gift.getSubStatus() == 2)
        {
            remainStateLayout.setVisibility(View.GONE);
        } else
        {
            remainStateLayout.setVisibility(View.VISIBLE);
            // The text is the colon label, a space, the progress formatted by formatTwoDecimals,
            // and a percent sign.
            remainStateText.setText(ResourceUtil.getString3("ml_remain_state_colon") + " " + AppUtils2.formatTwoDecimals(gift.getProgress()) + "%");
            // A progress of exactly zero hides the bar. Any other value goes to the bar truncated
            // to an int, so 42.9 sets 42.
            if (gift.getProgress() == 0)
            {
                progressBar.setVisibility(View.GONE);
            } else
            {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) gift.getProgress());
            }
        }
        // The code row and the action button are mutually exclusive: for any sub-status exactly
        // one of them is visible.
        codeLayout.setVisibility(gift.getSubStatus() == 2 ? View.VISIBLE : View.GONE);
        actionButton.setVisibility(gift.getSubStatus() == 2 ? View.GONE : View.VISIBLE);
        
        // Types without a case, 201 included, clear the flag image so that an icon from a
        // previously bound record does not stay.
        switch (gift.getType())
        {
            case 2:
                flagImage.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_vv"));// VV
                break;
            case 3:
                flagImage.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_prerogative"));
                break;
            case 4:
                flagImage.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_vip"));// VIP
                break;
            case 5:
                flagImage.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_union"));// 联运
                break;
            case 101:
                flagImage.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_welfare"));
                break;
            default:
                flagImage.setImageDrawable(null);
                break;
        }
        
        
        // Built from up to two parts: the platform-only notice when isEnabled is true, prefixed by
        // the display text and a newline when that text is non-empty. An enabled record with
        // display text X gives X, a newline, then the notice; when neither part applies, the
        // no-limit string is used.
        String getcondition = "";
        if (gift.isEnabled())
        {
            getcondition = ResourceUtil.getString3("ml_get_only_by_platform_app");
        }
        if (!TextUtils.isEmpty(gift.getDisplayText()))
        {
            getcondition = gift.getDisplayText() + "\n" + getcondition;
        }
        if (TextUtils.isEmpty(getcondition))
        {
            getcondition = ResourceUtil.getString3("ml_no_limit");
        }
        conditionDescText.setText(getcondition);
        
        // Sub-status 1 styles the button as active and listens for taps; 3 gives it a disabled
        // style and drops the listener; 2 fills the code text and moves the tap to the copy link.
        // Other values leave the button's earlier text, style and listener as they were.
        switch (gift.getSubStatus())
        {
            case 1:
                actionButton.setText(ResourceUtil.getString3("ml_obtain"));
                actionButton.setTextColor(ResourceUtil.getColor3(getContext(), "ml_text_color_common_lv1_white_a100"));
                actionButton.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_getgiftbtn_get"));
                actionButton.setOnClickListener(this);
                break;
            case 2:
                this.codeText.setText(ResourceUtil.getString3("ml_gift_num_colon") + " " + gift.getCodes());
                copyText.setOnClickListener(this);
                actionButton.setOnClickListener(null);
                break;
            case 3:
                actionButton.setText(ResourceUtil.getString3("ml_obtain_none"));
                actionButton.setTextColor(ResourceUtil.getColor3(getContext(), "ml_white_a30"));
                actionButton.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_getgiftbtn_unable_detail"));
                actionButton.setOnClickListener(null);
                break;
        }
    }
    
    /**
     * Returns the record last bound, or null before any bindGift.
     */
    public PayChannel getGift()
    {
        return gift;
    }
}
