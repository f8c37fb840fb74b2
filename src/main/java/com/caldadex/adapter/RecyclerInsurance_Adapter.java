/*
 * Edits a list of insured people in place. Each row has name, passport and birthday fields plus a
 * pair of sex buttons, and every edit is written straight into the InsuranceInfo object held in
 * the static locals list. Because locals is static, the list passed to the most recent constructor
 * is the one every instance reads and changes, and callers read the edited data from it. Binding
 * first detaches the row's previous text watchers, then fills the fields, then attaches new
 * watchers for the new position. Delete and sex taps change the list and redraw all rows with
 * notifyDataSetChanged.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.infos.InsuranceInfo;

import java.util.ArrayList;

/**
 * 保险人员信息
 */
public class RecyclerInsurance_Adapter
        extends RecyclerView.Adapter<RecyclerInsurance_Adapter.ViewHolder> {

    private Context mContext;
    /**
     * Static and public. The constructor stores the caller's list reference here, so edits made
     * through this adapter change the caller's list itself.
     */
    public static ArrayList<InsuranceInfo> locals;

    public RecyclerInsurance_Adapter(Context mContext, ArrayList<InsuranceInfo> Actors) {
        this.mContext = mContext;
        this.locals = Actors;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDel;
        EditText etName;
        EditText etPassport;
        EditText etBirthday;
        TextView tvMan;
        TextView tvWomen;
        // 当前绑定的输入监听，复用时需先移除
        TextWatcher nameWatcher;
        TextWatcher passportWatcher;
        TextWatcher birthdayWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            etName = (EditText) itemView.findViewById(R.id.etItem_insurance_name);
            etPassport = (EditText) itemView.findViewById(R.id.etItem_insurance_passport);
            etBirthday = (EditText) itemView.findViewById(R.id.etItem_insurance_birthday);
            tvMan = (TextView) itemView.findViewById(R.id.tvItem_insurance_man);
            tvWomen = (TextView) itemView.findViewById(R.id.tvItem_insurance_woman);
            ivDel = (ImageView) itemView.findViewById(R.id.ivItem_insurance_del);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_insurance, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // 移除上次绑定的监听，避免 setText 把数据写回旧位置
        if (holder.nameWatcher != null) {
            holder.etName.removeTextChangedListener(holder.nameWatcher);
        }
        if (holder.passportWatcher != null) {
            holder.etPassport.removeTextChangedListener(holder.passportWatcher);
        }
        if (holder.birthdayWatcher != null) {
            holder.etBirthday.removeTextChangedListener(holder.birthdayWatcher);
        }
        // p is the list's own element object, so the setters below change the entry directly.
        final InsuranceInfo p = locals.get(position);
        holder.etName.setText(p.getName());
        holder.etPassport.setText(p.getPassport());
        holder.etBirthday.setText(p.getBirthday());
        // The selected sex gets white text on btn_blue, and the other button gets gray text on
        // btn_gray. A value that is neither "男" nor "女" leaves both buttons gray.
        holder.tvWomen.setTextColor(mContext.getResources().getColor(p.getSex().equals("女") ?
                R.color.white : R.color.black_666));
        holder.tvMan.setTextColor(mContext.getResources().getColor(p.getSex().equals("男") ?
                R.color.white : R.color.black_666));
        holder.tvWomen.setBackgroundResource(p.getSex().equals("女") ?
                R.drawable.btn_blue : R.drawable.btn_gray);
        holder.tvMan.setBackgroundResource(p.getSex().equals("男") ?
                R.drawable.btn_blue : R.drawable.btn_gray);

        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one person always remains: when only one entry is left, the delete tap
                // does nothing.
                if (locals.size() > 1) {
                    // Removes the entry at the position captured at bind time.
                    // notifyDataSetChanged then rebinds every row, so each listener is recreated
                    // with its row's current index.
                    locals.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        holder.tvWomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button that is already selected does nothing. Otherwise the sex
                // changes and every row is redrawn to move the highlight.
                if (!p.getSex().equals("女")) {
                    Log.w("hurry", "保险数量：" + locals.size() + " 位置：" + position);
                    p.setSex("女");
                    // Puts the same object back at its index, so nothing changes beyond what the
                    // setter did.
                    locals.set(position, p);
                    notifyDataSetChanged();
                }
            }
        });
        holder.tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!p.getSex().equals("男")) {
                    Log.w("hurry", "保险数量：" + locals.size() + " 位置：" + position);
                    p.setSex("男");
                    locals.set(position, p);
                    notifyDataSetChanged();
                }
            }
        });
        holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the whole current text into the entry on every change, so the list
                // matches what is on screen.
                p.setName(s.toString());
                locals.set(position, p);
            }
        };
        // Added only after the setText calls above, so filling the field during binding does not
        // fire this watcher.
        holder.etName.addTextChangedListener(holder.nameWatcher);
        holder.passportWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                p.setPassport(s.toString());
                locals.set(position, p);
            }
        };
        holder.etPassport.addTextChangedListener(holder.passportWatcher);
        holder.birthdayWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                p.setBirthday(s.toString());
                locals.set(position, p);
            }
        };
        holder.etBirthday.addTextChangedListener(holder.birthdayWatcher);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return locals == null ? 0 : locals.size();
    }
}
