/*
 * Lists orders on the home screen. Each row shows the order id, a buy or sell label with a
 * product-type suffix, cost, count, total price, date, and a button that offers the opposite side
 * of the trade. onCreateViewHolder creates the number formatter and the number-to-words converter,
 * and onBindViewHolder depends on them being there. On a button tap, a buy order (order type "1")
 * first checks the stored USER_STATUS and may show a profile dialog. Otherwise the selection goes
 * into static fields on G, the order's values go into a Bundle, and the matching request fragment
 * is pushed. Rows fade in, staggered until the first scroll.
 */
package com.example.agahboors.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.fragments.BaseFragment;
import com.example.agahboors.fragments.BuyerRequestFragment;
import com.example.agahboors.fragments.BuyerSellerRequestReciptFragment;
import com.example.agahboors.fragments.EditProfileFragment;
import com.example.agahboors.model.ItemHomeFragment;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.PersianNumbersToLettersConverter;

import org.jetbrains.annotations.NotNull;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeFramentRecyclerAdapter extends RecyclerView.Adapter<HomeFramentRecyclerAdapter.ViewHolder> implements BaseFragment.FragmentNavigation {
    /**
     * Held as passed in and read by position at bind time and again when a button is tapped.
     */
    ArrayList<ItemHomeFragment> factors;
    /**
     * Pattern "#,###,###" groups thousands with commas and shows no fraction digits.
     */
    DecimalFormat numformat;
    PersianNumbersToLettersConverter persianNumbersToLettersConverter;

    public HomeFramentRecyclerAdapter(ArrayList<ItemHomeFragment> list) {
        this.factors = list;
    }

    @NonNull
    @NotNull
    @Override
    public HomeFramentRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // A new formatter and converter are built for each holder, and each replaces the last in
        // the shared fields. Binding only needs them to be non-null, and that holds because
        // RecyclerView creates a holder before binding it.
        numformat = new DecimalFormat("#,###,###");
        persianNumbersToLettersConverter = new PersianNumbersToLettersConverter();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull @NotNull HomeFramentRecyclerAdapter.ViewHolder holder, int position) {
        // ANIMATION ...
        setAnimation(holder.itemView, position);

        holder.txt_package.setText(factors.get(position).getProductType());
        holder.txt_date.setText(factors.get(position).getTime());
        holder.txt_id.setText("کد فاکتور : " + factors.get(position).getId());


        // percentAboveMin is how far price sits above the min price, in percent:
        // (price - min) / (min / 100). With min 200 and price 250, onePercentOfMin = 2 and
        // percent = 25, shown as "25%". Only the final branch shows it, so only type "1" uses it.
        // A min price of 0 makes onePercentOfMin equal to 0, and then percentAboveMin is infinite
        // or NaN and no percentage is shown.
        double percentAboveMin = 0;
        // Both min price and price must parse as doubles, or Double.parseDouble throws
        // NumberFormatException and the bind fails.
        if(factors.get(position).getProductType().equals("1") || factors.get(position).getProductType().equals("2")){
            Double minPrice = Double.parseDouble(factors.get(position).getMinPrice());
            Double orderPrice = Double.parseDouble(factors.get(position).getPrice());
            Log.i("me","min price is : "+minPrice);
            Log.i("me"," price is : "+orderPrice);
            double onePercentOfMin = (minPrice/100);
            double percent = ((orderPrice-minPrice)/onePercentOfMin);
            Log.i("me","a is : "+onePercentOfMin);
            Log.i("me"," b is : "+percent);
            percentAboveMin =percent;
        }


        // Count and price must be whole-number strings, because Long.parseLong throws on text like
        // "12.5" or an empty string. For example, "1500000" is shown as "1,500,000".
        String count = numformat.format(Long.parseLong(factors.get(position).getCount()));
        String price = numformat.format(Long.parseLong(factors.get(position).getPrice()));

        // Order type "1" is labelled as a buy and the button offers to be the seller. Any other
        // value is labelled as a sell and the button offers to be the buyer. The product-type
        // branches below append to this label.
        if (factors.get(position).getOrderType().equals("1")) {
            holder.txt_package.setText("خرید ");
            holder.btn_action.setText("فروشنده ام");
        } else {
            holder.txt_package.setText("فروش ");
            holder.btn_action.setText("خریدارم");
        }
        // Product type "3" formats cost as a grouped number, not in words, and clears the date
        // instead of showing a submission date.
        if (factors.get(position).getProductType().equals("3")) {
            String cost = numformat.format(Long.parseLong(factors.get(position).getCost()));
            holder.txt_package.setText(holder.txt_package.getText() + "امتیاز باشگاه آگاه");
            holder.txt_date.setText("");
            holder.txt_cost.setText("قیمت هر امتیاز : " + cost + " ریال ");
            holder.txt_count.setText("تعداد امتیاز : " + count);
            holder.txt_price.setText("مبلغ کل : " + price + " تومان ");
        } else if (factors.get(position).getProductType().equals("2")) {
            // Product type "2" writes the cost in words through the converter and shows count as a
            // number of months.
            String cost = persianNumbersToLettersConverter.getParsedString(factors.get(position).getCost());
            holder.txt_package.setText(holder.txt_package.getText() + "وام بانک رسالت");
            holder.txt_cost.setText(cost + " تومان");
            holder.txt_count.setText(count + " ماهه ");
            holder.txt_price.setText("مبلغ کل : " + price + " تومان ");

            // A submission date counts as absent when it is null or the literal text "null", and
            // then the date view is emptied. Otherwise the time shown earlier is replaced.
            if (factors.get(position).getSubmissionDate() == null || factors.get(position).getSubmissionDate().equals("null")) {
                holder.txt_date.setText("");
            } else {
                holder.txt_date.setText(factors.get(position).getSubmissionDate());
            }

        } else {
            // Every other product type, including "1", gets the percentage from percentAboveMin.
            String cost = persianNumbersToLettersConverter.getParsedString(factors.get(position).getCost());
            holder.txt_package.setText(holder.txt_package.getText() + "اعتبار باشگاه آگاه");
            holder.txt_cost.setText(cost + " تومان");
            holder.txt_count.setText(count + " ماهه ");
            // For any product type other than "1" that reaches this branch, percentAboveMin keeps
            // its initial 0 and the row shows "(0%)". Math.round rounds 12.5 up to 13. A price
            // below the min gives a negative figure: min 200 and price 150 give -25%.
            holder.txt_price.setText("مبلغ کل : " + price + " تومان" + (Double.isInfinite(percentAboveMin) || Double.isNaN(percentAboveMin) ? " " : " (" + Math.round(percentAboveMin) + "%)"));

            if (factors.get(position).getSubmissionDate() == null || factors.get(position).getSubmissionDate().equals("null")) {
                holder.txt_date.setText("");
            } else {
                holder.txt_date.setText(factors.get(position).getSubmissionDate());
            }
        }


        // The listener uses the position passed to this bind call and reads the list again at tap
        // time, so it sees the current item at that index.
        holder.btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The USER_STATUS checks apply only to order type "1"; other order types go
                // straight to navigation. Status 3 asks the user to complete the profile, and
                // confirming opens EditProfileFragment.
                if (factors.get(position).getOrderType().equals("1") && G.preferences.getInt("USER_STATUS", 0) == 3) {
                    // The dialog is attached to the activity stored in G.curentActivity. It is not
                    // cancelable, so only its buttons close it. The negative button has a null
                    // listener, so it just dismisses.
                    new AlertDialog.Builder(G.curentActivity)
                            .setTitle("تکمیل پروفایل")
                            .setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد")
                            .setCancelable(false)
                            .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.mNavController.pushFragment(new EditProfileFragment());
                                }
                            })
                            .setNegativeButton("انصراف", null)
                            .setIcon(R.drawable.ic_wallet_fragment_wallet)
                            .show();
                } else if (factors.get(position).getOrderType().equals("1") && G.preferences.getInt("USER_STATUS", 0) == 2) {
                    // Status 2 means the profile is under review. The positive button opens the
                    // profile for viewing and does not block the user further.
                    new AlertDialog.Builder(G.curentActivity)
                            .setTitle("تکمیل پروفایل")
                            .setMessage("پروفایل شما در دست بررسی است ")
                            .setCancelable(false)
                            .setPositiveButton("مشاهده پروفایل", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pushFragment(new EditProfileFragment());
                                }
                            })
                            .setNegativeButton("انصراف", null)
                            .setIcon(R.drawable.ic_wallet_fragment_wallet)
                            .show();
                } else {
                    // These static fields on G carry the selected product type and order id
                    // outside the Bundle. They are overwritten on every tap that reaches this
                    // branch.
                    G.user_selected_product_type = factors.get(position).getProductType();
                    G.user_selected_factor_id = factors.get(position).getId();
                    Bundle bundle = new Bundle();

                    Log.i("price","price in home recycler adapter"+factors.get(position).getPrice());
                    // Price, submission date, cost and count are passed as the raw strings from
                    // the item, not in the formatted form shown in the row.
                    bundle.putString("price", factors.get(position).getPrice());
                    bundle.putString("submission_date", factors.get(position).getSubmissionDate());
                    bundle.putString("cost", factors.get(position).getCost());
                    bundle.putString("count", factors.get(position).getCount());

                    // The stored order type is the opposite of the row's. A buy order ("1") sets
                    // "2" and opens BuyerSellerRequestReciptFragment. Any other order sets "1" and
                    // opens BuyerRequestFragment.
                    if (factors.get(position).getOrderType().equals("1")) {
                        BuyerSellerRequestReciptFragment buyerSellerRequestReciptFragment = new BuyerSellerRequestReciptFragment();
                        G.user_selected_order_type = "2";
                        buyerSellerRequestReciptFragment.setArguments(bundle);
                        pushFragment(buyerSellerRequestReciptFragment);
                    } else {
                        G.user_selected_order_type = "1";
                        BuyerRequestFragment buyerRequestFragment = new BuyerRequestFragment();
                        buyerRequestFragment.setArguments(bundle);
                        pushFragment(buyerRequestFragment);
                    }
                }
            }
        });
    }


    // animation initialize.................................................................................
    private boolean on_attach = true;
    /**
     * Base unit in milliseconds for the staggered start delay in setAnimation.
     */
    private final int ANIMATION_DURATION = 50;


    @Override
    public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
        // The first scroll state change clears on_attach for good, which ends the staggered fade
        // for all later binds.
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
     * Alpha is set to 0 first, so a recycled row does not flash at full opacity while its delay
     * runs. The fade takes 500 ms through 0, 0.5 and 1. Before any scroll, the delay is (50 *
     * (position + 1)) / 3 in integer math, so position 2 waits 50 ms. After a scroll, every row
     * waits 25 ms.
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
        return factors.size();
    }


    /**
     * Finds the row's views once per inflated layout. btn_action has package access, while the
     * text views are private to the holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_package;
        private TextView txt_date;
        private TextView txt_cost;
        private TextView txt_count;
        Button btn_action;
        private TextView txt_price;
        private TextView txt_id;

        public ViewHolder(View view) {
            super(view);
            txt_package = view.findViewById(R.id.item_home_txt_package);
            txt_date = view.findViewById(R.id.item_home_txt_date);
            txt_cost = view.findViewById(R.id.item_home_txt_cost);
            txt_count = view.findViewById(R.id.item_home_txt_count_month);
            btn_action = view.findViewById(R.id.item_home_btn_action);
            txt_price = view.findViewById(R.id.item_home_txt_price);
            txt_id = view.findViewById(R.id.item_home_txt_id);
        }
    }

    /**
     * Relies on the static controller in MainActivity being set before a button tap.
     */
    @Override
    public void pushFragment(Fragment fragment) {
        MainActivity.mNavController.pushFragment(fragment);
    }
}
