/*
 * Lists pages by title. Tapping a title opens a PageFragment whose arguments carry that page's
 * title and content, pushed through the main activity's navigation controller. Only the title text
 * responds to taps.
 */
package com.example.agahboors.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.fragments.BaseFragment;
import com.example.agahboors.fragments.PageFragment;
import com.example.agahboors.model.ItemPage;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class PageItemsRecyclerAdapter extends RecyclerView.Adapter<PageItemsRecyclerAdapter.ViewHolder> implements BaseFragment.FragmentNavigation{
    ArrayList<ItemPage> pages;

    public PageItemsRecyclerAdapter(ArrayList<ItemPage> pages_) {
        this.pages = pages_;
    }

    @NonNull
    @NotNull
    @Override
    public PageItemsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull PageItemsRecyclerAdapter.ViewHolder holder, int position) {
        holder.text_title.setText(pages.get(position).gettitle());

        // The click listener goes on the title text view only, so taps elsewhere on the card do
        // nothing here.
        holder.text_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment and Bundle are built on each tap. Title and content are read at
                // tap time from the position given to this bind.
                PageFragment nextFrag= new PageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("page_title", pages.get(position).gettitle());
                bundle.putString("page_content", pages.get(position).getcontent());
                nextFrag.setArguments(bundle);

                // open the selected page
                pushFragment(nextFrag);
            }
        });

    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text_title;
        public CardView item_page_layout ;

        public ViewHolder(View view) {
            super(view);
            text_title = view.findViewById(R.id.item_page_txt_title);
            item_page_layout = view.findViewById(R.id.item_page_layout);
        }
    }

    /**
     * Forwards to the static controller in MainActivity, which must exist before a title is
     * tapped.
     */
    @Override
    public void pushFragment(Fragment fragment) {
        MainActivity.mNavController.pushFragment(fragment);
    }
}
