/*
 * Shows a list of comments, one row each, with the comment text and, when present, an answer and a
 * name. Rows fade in as they are bound. Until the user first scrolls, each row's fade starts later
 * the further down it is, so the first rows appear one after another. The scroll listener added in
 * onAttachedToRecyclerView clears the shared on_attach flag, and from then on every row uses the
 * same short delay. Navigation requests are forwarded to the main activity's navigation
 * controller.
 */
package com.example.agahboors.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.fragments.BaseFragment;
import com.example.agahboors.model.ItemCommetnsList;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class CommentsListRecyclerAdapter extends RecyclerView.Adapter<CommentsListRecyclerAdapter.ViewHolder> implements BaseFragment.FragmentNavigation {
    /**
     * Held as passed in and only read here, so row count and contents follow whatever the caller
     * puts in this list.
     */
    private final ArrayList<ItemCommetnsList> commentsList;

    public CommentsListRecyclerAdapter(ArrayList<ItemCommetnsList> commentsList_) {
        this.commentsList = commentsList_;
    }

    @NonNull
    @NotNull
    @Override
    public CommentsListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comments_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull @NotNull CommentsListRecyclerAdapter.ViewHolder holder, int position) {
        // ANIMATION ...
        setAnimation(holder.itemView, position);

        // The answer must be non-null. A length of 0 or 1 counts as absent, and GONE hides the
        // view so it takes no space. Both branches set visibility because holders are recycled, so
        // a holder that showed an answer for an earlier row has to be hidden again.
        if (commentsList.get(position).getAnswer().length() > 1) {
            holder.txt_answer.setText("پاسخ : " + commentsList.get(position).getAnswer());
            holder.txt_answer.setVisibility(View.VISIBLE);
        } else {
            holder.txt_answer.setVisibility(View.GONE);
        }

        // Same rule as for the answer: a name of length 0 or 1 is treated as absent and hidden.
        if (commentsList.get(position).getFullName().length() > 1) {
            holder.txt_name.setText("نام : " + commentsList.get(position).getFullName());
            holder.txt_name.setVisibility(View.VISIBLE);
        } else {
            holder.txt_name.setVisibility(View.GONE);
        }

        holder.txt_comment.setText(commentsList.get(position).getComment());
    }


    // animation initialize.................................................................................
    private boolean on_attach = true;
    /**
     * Base unit in milliseconds for the staggered start delay in setAnimation.
     */
    private final int ANIMATION_DURATION = 50;


    @Override
    public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
        // Any scroll state change, including the first drag, turns staggering off. Nothing sets
        // the flag back to true, so it stays off for the rest of the adapter's life.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                on_attach = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Sets alpha to 0 before starting, so a recycled view does not show at full opacity while its
     * delay runs. It then fades through 0, 0.5 and 1 over 500 ms. Before any scroll, the delay is
     * (50 * (position + 1)) / 3 in integer math: position 0 gives 16 ms and position 5 gives 100
     * ms. After a scroll, the delay is always 25 ms.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // before the first scroll, items fade in one after another
        int startDelay = -1;
        if (on_attach) {
            startDelay = position;
        }
        viewToAnimate.setAlpha(0);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0, 0.5f, 1f);
        ObjectAnimator invisible_animator = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0);
        invisible_animator.start();
        animator.setStartDelay(startDelay == -1 ? 25 : (ANIMATION_DURATION * (startDelay + 1)) / 3);
        animator.setDuration(500);
        animSet.play(animator);
        animator.start();
    }


    @Override
    public int getItemCount() {
        return commentsList.size();
    }

    /**
     * Pushes onto the activity-wide static navigation controller, so MainActivity must have set it
     * up before a row triggers navigation.
     */
    @Override
    public void pushFragment(Fragment fragment) {
        MainActivity.mNavController.pushFragment(fragment);
    }

    /**
     * Looks up the three text views once per inflated row and keeps them for every later bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_comment;
        private TextView txt_answer;
        private TextView txt_name;

        public ViewHolder(View view) {
            super(view);

            txt_comment = view.findViewById(R.id.item_comments_list_txt_comment);
            txt_answer = view.findViewById(R.id.item_comments_list_txt_comment_answer);
            txt_name = view.findViewById(R.id.item_comments_list_txt_name);
        }
    }
}
