/*
 * Shows a comment list in a RecyclerView whose first row is an input header (a text box plus a
 * star bar) and whose other rows render entries of the list. The header stores its state in two
 * adapter fields: commentText, which a per-holder text watcher updates on each edit, and starMark,
 * which the star bar listener updates. Callers read these through the public field and
 * getStarMark. Binding puts both values back into a header view, so typed text and rating survive
 * scrolling and rebinding. Row type depends only on position, and position 0 is the header.
 */
package com.jalrator.com.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrator.com.R;
import com.jalrator.com.pojo.CommentPojo;
import com.jalrator.com.util.DateUtil;
import com.jalrator.com.util.TimeUtil;
import com.jalrator.com.view.StarBar;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * View type of the header row at position 0; START marks every other row.
     */
    public static final int TOP = 0;
    public static final int START = 1;
    private Context context;
    private List<CommentPojo> list;
    private LayoutInflater inflater;
    /**
     * Text typed into the header is kept here rather than in the view, so a rebound or recreated
     * header can be refilled from it; starts empty.
     */
    public String commentText = "";
    /**
     * Current rating from the star bar, truncated to an int; it is 5 until the user changes it.
     */
    private int starMark=5;
    public CommentAdapter(Context context, List<CommentPojo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int getStarMark(){
        return starMark;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // START rows get the plain comment layout; TOP gets the header layout with the EditText
        // and StarBar.
        if (viewType == START) {
            View view = inflater.inflate(R.layout.comment_adapter_item, null);
            viewHolder = new CommentListHolder(view);
        } else if (viewType == TOP) {
            View view = inflater.inflate(R.layout.comment_adapter_item_top, null);
            viewHolder = new CommentEditHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentListHolder) {
            CommentListHolder commentlistHolder = (CommentListHolder) holder;
            String content = list.get(position).getContent();
            // Newlines are dropped and runs of spaces collapsed to one. A single replaceAll only
            // halves a run, so the loop repeats until none remain, e.g. "a\n b   c" becomes "a b
            // c", then "a b  c", then "a b c".
            String flatContent =  content.replaceAll("\n", "");
            while (flatContent.indexOf("  ") != -1) {
                flatContent =  flatContent.replaceAll("  ", " ");
            }

            commentlistHolder.tv_content.setText(flatContent);
            commentlistHolder.tv_phone.setText(list.get(position).getPhone());
            String dateStr = "";
            // A non-empty date is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and reformatted by
            // TimeUtil; an empty or null date is set as it is.
            if(!TextUtils.isEmpty(list.get(position).getDate())) {
                dateStr = TimeUtil.getTimeFormatText(DateUtil.stringToDate(list.get(position).getDate(), "yyyy-MM-dd HH:mm:ss"));
                commentlistHolder.tv_date.setText(dateStr);
            }else {
                commentlistHolder.tv_date.setText(list.get(position).getDate());
            }
            commentlistHolder.comment_position.setText(list.get(position).getPosition());
            // An empty avatar URL shows the bundled icon directly; otherwise Glide loads the URL
            // with the icon as placeholder.
            if(TextUtils . isEmpty(list.get(position).getHeadImg())){
                commentlistHolder.circle_image_view.setImageResource(R.drawable.icon);
            }else {
                Glide.with(context).load(list.get(position).getHeadImg()).placeholder(R.drawable.icon).into(commentlistHolder.circle_image_view);
            }
            //初始化view
            commentlistHolder.comment_level.removeAllViews();
            // Adds one 44 by 44 pixel star per level point. The container was emptied first
            // because a recycled row still holds the stars of its previous item, which would
            // otherwise pile up.
            for (int i = 0; i < list.get(position).getLevel(); i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(44, 44);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.xing);
                commentlistHolder.comment_level.addView(imageView);
            }
        } else if (holder instanceof CommentEditHolder) {
            CommentEditHolder commentEditHolder = (CommentEditHolder) holder;
            // Refills the header from the saved text. If this holder's watcher is still attached,
            // this setText fires it and stores the same string back.
            commentEditHolder.edit.setText(commentText);
            commentEditHolder.bar_sum.setFocusable(true);
            commentEditHolder.bar_sum.setText(starMark+"颗星");
            commentEditHolder.bar.setStarMark(starMark);
            // The watcher is null on a new holder and after onViewRecycled, so one is created
            // here; otherwise the existing one is reused with its index updated.
            if (commentEditHolder.customTextWatcher == null) {
                commentEditHolder.customTextWatcher = new CustomTextWatcher(position);
            }
            commentEditHolder.customTextWatcher.setIndex(position);
            // A rebind without recycling finds the watcher already added; it is added only once.
            commentEditHolder.edit.removeTextChangedListener(commentEditHolder.customTextWatcher);
            commentEditHolder.edit.addTextChangedListener(commentEditHolder.customTextWatcher);
            // The listener is replaced on each bind; a rating such as 3.5 is stored as 3 and the
            // label updated to match.
            commentEditHolder.bar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
                @Override
                public void onStarChange(float mark) {
                    starMark = (int) mark;
                    commentEditHolder.bar_sum.setText(starMark + "颗星");
                }
            });
        }
    }
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Detaches and drops the header's watcher so text set on the recycled EditText no longer
        // writes into commentText; the next bind attaches a new one.
        if (holder instanceof CommentEditHolder) {
            CommentEditHolder holder1 = (CommentEditHolder) holder;
            if (holder1 != null) {
                if (holder1.customTextWatcher != null) {
                    holder1.edit.removeTextChangedListener(holder1.customTextWatcher);
                    holder1.customTextWatcher = null;
                }
            }
        }
        super.onViewRecycled(holder);
    }
    /**
     * Copies the header's full text into commentText after every edit; the index it holds is reset
     * on each bind.
     */
    final class CustomTextWatcher implements TextWatcher {
        int index;
        public CustomTextWatcher(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                commentText = s.toString();

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0, so list index 0 never appears as a comment row and comments
        // are read from index 1 on, while the item count equals the list size. An empty list
        // yields no rows at all.
        if (list.size() == 0) {
            return TOP;
        } else {
            if (position == 0) {
                return TOP;
            } else {
                return START;
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CommentListHolder extends RecyclerView.ViewHolder {
        TextView tv_phone;
        TextView tv_date;
        TextView tv_content;
        TextView comment_position;
        LinearLayout comment_level;
        ImageView circle_image_view;
        public CommentListHolder(View itemView) {
            super(itemView);
            tv_phone = (TextView) itemView.findViewById(R.id.comment_phone);
            tv_date = (TextView) itemView.findViewById(R.id.comment_date);
            tv_content = (TextView) itemView.findViewById(R.id.comment_content);
            comment_level = (LinearLayout) itemView.findViewById(R.id.comment_level);
            comment_position = (TextView) itemView.findViewById(R.id.comment_position);
            circle_image_view = (ImageView) itemView.findViewById(R.id.circle_image_view);
        }
    }

    /**
     * Holds the header views and the watcher attached to its EditText; keeping the watcher here
     * lets binding and recycling find and remove the same instance.
     */
    class CommentEditHolder extends RecyclerView.ViewHolder {
        EditText edit;
        StarBar bar;
        TextView bar_sum;
        private CustomTextWatcher customTextWatcher;

        public CommentEditHolder(View itemView) {
            super(itemView);
            edit = (EditText) itemView.findViewById(R.id.et_comment);
            bar = (StarBar) itemView.findViewById(R.id.starBar);
            bar_sum = (TextView) itemView.findViewById(R.id.bar_sum);
            customTextWatcher = null;

        }

    }

}
