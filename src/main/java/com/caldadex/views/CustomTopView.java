/*
 * Title bar that reads its title text, color, size and back icon from XML attributes, inflates
 * include_top_white into itself and wires the back icon to an optional listener. Every constructor
 * funnels into getCustomAttrs, which both parses the attributes and creates the child views, so
 * tvTitle can only be used once construction has finished. Clicks on the back icon are forwarded
 * to whichever OnBackClickListener is set at the moment of the click.
 */
package com.caldadex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.R;

public class CustomTopView extends RelativeLayout {

    // attribute
    private String titleText;
    private int titleColor;
    /**
     * Title size in sp; stays 17 unless the size attribute is present.
     */
    private int titleSize = 17;
    private int backImage = R.drawable.back;
    private int backgroundColor = R.color.white;

    // 成员变量
    private OnBackClickListener listener;
    private TextView tvTitle;

    /**
     * No AttributeSet is passed on here, so no XML attribute values are read, but the layout is
     * still inflated and tvTitle assigned.
     */
    public CustomTopView(Context context) {
        super(context);
        Log.w("hurry", "CustomTopView");
        getCustomAttrs(null);
    }

    /**
     * Reads the XML attributes, inflates the layout and assigns tvTitle.
     */
    public CustomTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.w("hurry", "CustomTopView 1");
        getCustomAttrs(attrs);
    }

    public CustomTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.w("hurry", "CustomTopView 2");
        getCustomAttrs(attrs);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.listener = listener;
    }

    /**
     * Works only after construction, because tvTitle is assigned inside getCustomAttrs.
     */
    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    private void getCustomAttrs(AttributeSet attrs) {
        // Set before parsing so the title falls back to black_title when the color attribute is
        // absent.
        titleColor = getResources().getColor(R.color.black_title);
        // 里面是那个控件的属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTitleView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // Cases are positions within the CustomTitleView styleable array: 0 title text, 1
            // color, 2 size, 3 back icon, 4 background color.
            switch (index) {
                case 0:
                    titleText = typedArray.getString(index);
                    break;

                case 1:
                    titleColor = typedArray.getColor(index, getResources().getColor(R.color.black_title));
                    break;
                // getDimension yields pixels, and dividing by scaledDensity converts back to sp
                // before rounding; e.g. 54px at scaledDensity 3 gives 18sp.
                case 2:
                    // 默认18sp
                    titleSize = Math.round(typedArray.getDimension(index,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()))
                            / getResources().getDisplayMetrics().scaledDensity);
                    break;
                case 3:
                    backImage = typedArray.getResourceId(index, R.drawable.back);
                    break;
                case 4:
                    backgroundColor = typedArray.getColor(index, -1);
                    break;
            }
        }

        // 实例化它  include_top_white
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.include_top_white, this);
        // Inflating with this as the root attaches the layout to this view and returns this, so
        // the lookups search the freshly added children.
        tvTitle = (TextView) rootView.findViewById(R.id.tv_customtopview_title);
        ImageView ivBack = (ImageView) rootView.findViewById(R.id.iv_customtopview_back);

        // 赋值
        Log.w("hurry", "titleText = " + titleText);
        tvTitle.setText(titleText);

        // 第一个参数表示单位
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        // 颜色: color/xxx
        tvTitle.setTextColor(titleColor);
        ivBack.setImageResource(backImage);

        // 设置监听事件
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("hurry", "点击返回");
                // The listener is read at click time, so it may be set after construction; with
                // none set the click does nothing.
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
        // Recycled only after every attribute has been read, since the array must not be accessed
        // after this call.
        typedArray.recycle();
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

}
