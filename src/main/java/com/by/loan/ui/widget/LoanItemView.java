/*
 * Builds one loan list row. It inflates the row layout into itself, and bindInfo fills the texts,
 * the logo, coloured tag chips and a vertically flipping list of HTML text lines from a LoanInfo.
 * Views and tag sizes are set up once in the constructors. bindInfo may run repeatedly on the same
 * view, and it clears the previous tags and flipper pages first. Tapping the row opens the loan
 * detail screen with the last bound id.
 */
package com.by.loan.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.by.loan.R;
import com.by.loan.net.ImageLoader;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.UiUtils;
import com.by.loan.pojo.LoanInfo;
import com.by.loan.ui.main.LoanDetailActivity;

public class LoanItemView extends FrameLayout {
    /**
     * Set by bindInfo and read when the row is clicked; it is null until the first bind.
     */
    private String loanId;
    private ImageView platLogo;
    private TextView titleText;
    private TextView rateText;
    private TextView moneyText;
    private TextView timeText;
    private LinearLayout tagLayout;
    private ViewFlipper flipper;

    private ImageView flipIcon;

    private int tagPadding;
    private int tagRadius;
    /**
     * One instance is shared by every tag chip: wrap-content wide, 18dp tall, with a 10dp gap to
     * the right.
     */
    LinearLayout.LayoutParams tagParams;

    public LoanItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public LoanItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoanItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as root attaches the inflated layout to this FrameLayout, so root is this
        // view and the lookups below search its inflated children.
        View root = View.inflate(context, R.layout.loan_fragment_item, this);
        // created in code as a list row: without this the lists give it wrap_content and it shrinks to its text
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moneyText = UiUtils.findView(root, R.id.loan_money);
        timeText = UiUtils.findView(root, R.id.loan_time);
        titleText = UiUtils.findView(root, R.id.tv_title);
        rateText = UiUtils.findView(root, R.id.rate);
        platLogo = UiUtils.findView(root, R.id.iv_logo);

        tagLayout = UiUtils.findView(root, R.id.loan_tag);

        flipIcon = UiUtils.findView(root, R.id.logo);
        flipper = UiUtils.findView(root, R.id.flipper);
        // Each new line enters with push_up_in while the previous one leaves with push_up_out.
        Animation in = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
        tagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                CommonUtil.dp2px(context, 18f));
        tagParams.rightMargin = CommonUtil.dp2px(context, 10f);
        tagPadding = CommonUtil.dp2px(context, 5f);
        tagRadius = CommonUtil.dp2px(context, 3f);
        // Registered through super because this class's own setOnClickListener discards listeners.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                Intent intent = new Intent(context, LoanDetailActivity.class);
                // Sends the id from the latest bindInfo, or null if the row was never bound.
                intent.putExtra(Intent.EXTRA_INDEX, loanId);
                context.startActivity(intent);
            }
        });
    }

    // Clicks always open the loan detail page; external listeners are ignored.
    @Override
    public void setOnClickListener(OnClickListener l) {
    }

    public void bindInfo(LoanInfo loanInfo) {
        this.loanId = loanInfo.id;
        moneyText.setText(loanInfo.loan_quota);
        timeText.setText(loanInfo.loan_term);
        titleText.setText(loanInfo.plat_name);
        // Only the label changes: a monthly-rate label when isMoneyUnit is true and a daily-rate
        // label otherwise, each followed by loan_cost unchanged.
        if (loanInfo.isMoneyUnit()){
            rateText.setText("月利率："+loanInfo.loan_cost);
        } else {
            rateText.setText("日利率："+loanInfo.loan_cost);
        }

        // The context must be an Activity, or this cast throws ClassCastException.
        ImageLoader.loadWithSignature((Activity) getContext(), loanInfo.plat_img, platLogo);

        // Cleared first so a reused row does not keep the previous loan's tags. A null or empty
        // tag array leaves the row with none.
        tagLayout.removeAllViews();
        if (loanInfo.loan_tag_ser != null && loanInfo.loan_tag_ser.length > 0) {
            for (LoanInfo.ColorText color : loanInfo.loan_tag_ser) {
                View view = createTagView(color);
                tagLayout.addView(view);
            }
        }

        // Stopped and emptied before refilling. Flipping restarts, and the icon shows, only when
        // there is at least one line.
        flipper.stopFlipping();
        flipper.removeAllViews();
        if (loanInfo.word_arr != null && loanInfo.word_arr.length > 0) {
            for (String words : loanInfo.word_arr) {
                View view = createWordView(words);
                flipper.addView(view);
            }
            flipper.startFlipping();
            flipIcon.setVisibility(VISIBLE);
        } else {
            flipIcon.setVisibility(GONE);
        }

    }

    private View createTagView(LoanInfo.ColorText color) {
        ShapeTextView view = new ShapeTextView(getContext());
        view.setRadii(0, 0, tagRadius, tagRadius);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // tag colour fails the whole bind.
        view.setTextColor(Color.parseColor(color.color));
        view.setText(color.title);
        view.setTextSize(10);
        view.setGravity(Gravity.CENTER);
        view.setPadding(tagPadding, 0, tagPadding, 0);
        view.setSolid(Color.parseColor(color.back_color));
        view.setLayoutParams(tagParams);
        return view;
    }

    private View createWordView(String words) {
        TextView view = new TextView(getContext());
        view.setTextSize(12);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Html.fromHtml interprets markup in the line. The text is kept to one line and cut with
        // an ellipsis at the end.
        view.setText(Html.fromHtml(words));
        view.setTextColor(0xff9ea1c3);
        return view;
    }
}
