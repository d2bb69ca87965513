/*
 * Shows a list of ItemMyFactor orders in a RecyclerView with two row layouts. getItemViewType
 * picks the layout from status and waiting: rows still needing the user's step get an action
 * button, and the rest are read-only. Pressing the button either posts a confirmation, optionally
 * with a tracking code typed into a dialog, through confirm_request, or posts a cancellation
 * through cancel_factor. Both requests use Ion and refresh HistoryFragment, and sometimes
 * HomeFragment, on success, or re-enable the button on failure. The adapter field
 * viewHolderTypeOne is shared between binding, clicks and the two request methods, which copy it
 * into a local when they are called.
 */
package com.example.agahboors.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.fragments.HistoryFragment;
import com.example.agahboors.fragments.HomeFragment;
import com.example.agahboors.model.ItemMyFactor;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.PersianNumbersToLettersConverter;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistroyFramentMyFactorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held by reference from the constructor; every position used by the binders and
     * getItemViewType indexes into it.
     */
    ArrayList<ItemMyFactor> factors;
    /**
     * Base step for the staggered fade-in delay in setAnimation, where it is divided by 3 per
     * position.
     */
    private final int ANIMATION_DURATION = 50;
    /**
     * Starts true and turns false on the first scroll-state change, after which setAnimation drops
     * the per-position stagger for a fixed short delay; nothing sets it back to true.
     */
    private boolean on_attach = true;
    /**
     * View-type codes; onBindViewHolder switches on the literals 1 and 2, so these values must
     * stay equal to those cases.
     */
    private static int TYPE_WITH_btn = 1;
    private static int TYPE_WITHOUT_btn = 2;
    /**
     * Groups digits in threes, e.g. 1234567 formats as "1,234,567"; it is created in
     * onCreateViewHolder, so it is set before any bind reads it.
     */
    DecimalFormat numformat ;
    PersianNumbersToLettersConverter persianNumbersToLettersConverter ;
    /**
     * Last type-one holder bound or clicked; the click listener reassigns it just before calling
     * confirm_request or cancel_factor, which read it to know which row's button and dialog to act
     * on.
     */
    ViewHolderTypeOne viewHolderTypeOne;
    ViewHolderTypeTwo viewHolderTypeTwo ;

    public HistroyFramentMyFactorRecyclerAdapter(ArrayList<ItemMyFactor> list) {
        this.factors = list;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The binders of both holder types read these two adapter fields, so they are rebuilt here
        // because every bind follows at least one holder creation.
        numformat = new DecimalFormat("#,###,###");
        persianNumbersToLettersConverter = new PersianNumbersToLettersConverter() ;
        View view;
        // viewType is the value returned by getItemViewType, so type 1 rows get the layout with
        // buttons and every other value gets the read-only layout.
        if (viewType == TYPE_WITH_btn) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_factor1, parent, false);
            return new ViewHolderTypeOne(view);
        } else {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_factor2, parent, false);
            return new ViewHolderTypeTwo(view);
        }
    }

    /**
     * Status "1" gives the read-only type. Status "2" gives it only when waiting is 1 and gives
     * the button type when waiting is 0. Every other case, including status "3" or status "2" with
     * another waiting value, falls through to the button type. Status must be non-null, or equals
     * throws.
     */
    @Override
    public int getItemViewType(int position) {

        // completed orders and orders waiting on the other side get no action button
        if (factors.get(position).getStatus().equals("1")){
            return TYPE_WITHOUT_btn ;
        }else if (factors.get(position).getStatus().equals("2")){
            if (factors.get(position).getWaiting()==1){
                return TYPE_WITHOUT_btn ;
            }else if (factors.get(position).getWaiting()==0){
                return TYPE_WITH_btn ;
            }
        }

        return TYPE_WITH_btn;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder reports the type it was created with, so each cast below matches the class
        // built in onCreateViewHolder.
        int type = holder.getItemViewType();
        switch (type) {
            case 1:
                // Overwrites the shared field on every bind, so after scrolling it points at the
                // last row bound, not necessarily the one the user will tap.
                viewHolderTypeOne = (ViewHolderTypeOne) holder;
                // The holder is passed as its own argument, so inside the binder "holder" and
                // "this" are the same object.
                viewHolderTypeOne.setViewHolderStatusOneDetails(factors.get(position), viewHolderTypeOne);
                break;

            case 2:
                viewHolderTypeTwo = (ViewHolderTypeTwo) holder;
                viewHolderTypeTwo.setViewHolderStatusTwoDetails(factors.get(position), viewHolderTypeTwo);
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Any scroll-state change, even the start of a drag, ends the initial staggered animation
        // phase for all later calls to setAnimation.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                on_attach = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Fades a view from 0 to 1 over 500 ms. While on_attach is true, position 3 becomes 4 and gets
     * a delay of 4 * 50 / 3 = 66 ms by integer division. Once a scroll has happened, position is
     * forced to -1, so the delay is a fixed 25 ms.
     */
    private void setAnimation(View view, int position) {
        if (!on_attach) {
            position = -1;
        }
        boolean isNotFirstItem = position == -1;
        position++;
        view.setAlpha(0.f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.f, .5f, 1.f);
        // Starts a separate animator that holds alpha at 0, so the view stays hidden until the
        // delayed fade begins.
        ObjectAnimator.ofFloat(view, "alpha", 0.f).start();
        animator.setStartDelay(isNotFirstItem ? 25 : (position * ANIMATION_DURATION / 3));
        animator.setDuration(500);
        animatorSet.play(animator);
        animator.start();
    }


    @Override
    public int getItemCount() {
        // An empty list yields zero rows, so neither getItemViewType nor the binders are called.
        return factors.size();
    }

    /**
     * Row with an action button, used for orders that still need the user's confirmation or that
     * can be cancelled.
     */
    class ViewHolderTypeOne extends RecyclerView.ViewHolder {
        TextView txt_package;
        TextView txt_submission_date;
        TextView txt_cost;
        TextView txt_count;
        TextView txt_status;
        TextView txt_description;
        TextView txt_price;
        Button btn_action;
        Button btn_cancel;
        TextView txt_agah_name;
        TextView txt_agah_code;
        TextView txt_id;
        TextView txt_account_number;
        LinearLayout status_color;
        TextView txt_tracking_code ;
        /**
         * Set only when the tracking-code dialog is built in this holder; confirm_request
         * dismisses it if present, and it stays referenced between clicks.
         */
        AlertDialog dialog ;

        ViewHolderTypeOne(@NonNull View itemView) {
            super(itemView);
            txt_package = itemView.findViewById(R.id.item_my_factor1_package_type);
            txt_submission_date = itemView.findViewById(R.id.item_my_factor1_package_submission_date);
            txt_cost = itemView.findViewById(R.id.item_my_factor1_cost);
            txt_count = itemView.findViewById(R.id.item_my_factor1_count);
            txt_status = itemView.findViewById(R.id.item_my_factor1_status);
            txt_description = itemView.findViewById(R.id.item_my_factor1_description);
            txt_price = itemView.findViewById(R.id.item_my_factor1_price);
            btn_action = itemView.findViewById(R.id.item_my_factor1_btn_action);
            btn_cancel = itemView.findViewById(R.id.item_my_factor1_btn_cancel);
            txt_agah_name = itemView.findViewById(R.id.item_my_factor1_agah_name);
            txt_agah_code = itemView.findViewById(R.id.item_my_factor1_agah_code);
            txt_account_number = itemView.findViewById(R.id.item_my_factor1_txt_account_number);
            txt_id = itemView.findViewById(R.id.item_my_factor1_id);
            status_color = itemView.findViewById(R.id.item_my_factor1_status_color);
            txt_tracking_code = itemView.findViewById(R.id.item_my_factor1_tracking_code);
        }


        /**
         * Fills the row from factor. The "null" checks treat the literal string "null" as missing.
         * Every optional view is explicitly shown or hidden on each bind because holders are
         * recycled, and a skipped reset would leave the previous row's text or visibility in
         * place.
         */
        public void setViewHolderStatusOneDetails(ItemMyFactor factor, ViewHolderTypeOne holder) {
            txt_id.setText("کد فاکتور : " + factor.getId());
            // Hidden by default, then shown only for product type "2" with a real account number,
            // so a recycled row never keeps another order's number.
            txt_account_number.setVisibility(View.GONE);
            // Both the meta name and the meta code must differ from the exact string "null" for
            // the owner block to show; either getter returning null would throw here.
            if (!factor.getMeta().getAgahName().equals("null") && !factor.getMeta().getAgahCode().equals("null")) {
                txt_agah_name.setVisibility(View.VISIBLE);
                txt_agah_code.setVisibility(View.VISIBLE);
                txt_submission_date.setVisibility(View.VISIBLE);
                txt_agah_name.setText("نام صاحب حساب : " + factor.getMeta().getAgahName());
                if (factor.getProductType().equals("2")) {
                    // For product type "2" the code comes from the factor itself, while other
                    // types use the code in meta.
                    txt_agah_code.setText("کد ملی : " + factor.getAgahCode());
                    String account_number = factor.getAccountNumber() ;
                    if (account_number!=null && !account_number.equals("null")){
                        txt_account_number.setText("شماره حساب : " + account_number);
                        txt_account_number.setVisibility(View.VISIBLE);
                    }


                } else {
                    txt_agah_code.setText("کد باشگاه : " + factor.getMeta().getAgahCode());
                }

            }else {
                txt_agah_name.setVisibility(View.GONE);
                txt_agah_code.setVisibility(View.GONE);
                txt_submission_date.setVisibility(View.GONE);
            }
            // Count and price must be plain decimal integer strings. Long.parseLong throws on
            // anything else, and nothing in this method catches it.
            String formated_count = numformat.format(Long.parseLong(factor.getCount()));
            String formated_price = numformat.format(Long.parseLong(factor.getPrice()));
            // Order type "1" gives one prefix and any other value gives the other; the product
            // label below is appended to whatever this set.
            if (factor.getMeta().getOrderType().equals("1"))
                holder.txt_package.setText("خرید ");
            else
                holder.txt_package.setText("فروش ");
            // Product type "3" formats cost with numformat, e.g. "1500" becomes "1,500", and
            // always clears the date. The other types pass cost through
            // persianNumbersToLettersConverter instead and show the count with a month suffix.
            if (factor.getProductType().equals("3")) {
                String formated_cost = numformat.format(Long.parseLong(factor.getCost()));
                holder.txt_package.setText(holder.txt_package.getText() + "امتیاز باشگاه آگاه");
                holder.txt_submission_date.setText("");
                holder.txt_cost.setText("قیمت هر امتیاز : " + formated_cost + " ریال ");
                holder.txt_count.setText("تعداد امتیاز : " + formated_count);
                holder.txt_price.setText("مبلغ کل : " + formated_price + " تومان ");
            } else if (factor.getProductType().equals("2")) {
                String formated_cost = persianNumbersToLettersConverter.getParsedString(factor.getCost());
                holder.txt_package.setText(holder.txt_package.getText() + "وام بانک رسالت");
                holder.txt_cost.setText(formated_cost + " تومان ");
                holder.txt_count.setText(formated_count + " ماهه ");
                holder.txt_price.setText("قیمت : " + formated_price + " تومان ");
                // The date is shown only when it is non-null and not the string "null"; otherwise
                // it is cleared so a recycled row does not show a stale date.
                if (factor.getSubmissionDate()!=null && !factor.getSubmissionDate().equals("null")){
                    holder.txt_submission_date.setText(factor.getSubmissionDate());
                }else {
                    holder.txt_submission_date.setText("");
                }
            } else {
                String formated_cost = persianNumbersToLettersConverter.getParsedString(factor.getCost());
                holder.txt_package.setText(holder.txt_package.getText() + "اعتبار باشگاه آگاه");
                holder.txt_cost.setText(formated_cost + " تومان ");
                holder.txt_count.setText(formated_count + " ماهه ");
                holder.txt_price.setText("قیمت : " + formated_price + " تومان ");
                if (factor.getSubmissionDate()!=null && !factor.getSubmissionDate().equals("null")){
                    holder.txt_submission_date.setText(factor.getSubmissionDate());
                }else {
                    holder.txt_submission_date.setText("");
                }
            }

            // Status "3" puts the row in cancel mode. Every other status that reaches this layout
            // shows the confirm texts, chosen by order type, with the same red marker.
            if (factor.getStatus().equals("3")){
                status_color.setBackgroundColor(Color.parseColor("#FF9800"));
                txt_status.setText("در انتظار مشتری");
                txt_description.setText("راهنما: لطفا منتظر باشید تا برای سفارش شما, مشتری ثبت شود");
                btn_action.setText("لغو سفارش");
            }else{
                txt_status.setText("در انتظار تایید شما");
                if (factor.getMeta().getOrderType().equals("1")) {
                    status_color.setBackgroundColor(Color.parseColor("#CE2828"));
                    txt_description.setText("راهنما: لطفا پنل خود را بررسی نمایید سپس نسبت به تایید انتقال اقدام فرمایید");
                    btn_action.setText("تایید انتقال توسط خریدار");
                } else {
                    status_color.setBackgroundColor(Color.parseColor("#CE2828"));
                    txt_description.setText(" راهنما: در این مرحله نیاز است شما از طریق پنل, مقادیر ذکر شده را به شخص مقابل انتقال دهید");
                    btn_action.setText("تایید انتقال توسط فروشنده");
                }
            }

            // Reassigns the shared holder field to this row before any request, so confirm_request
            // and cancel_factor capture the tapped row rather than the last one bound. Status "3"
            // cancels. Order type "2" with product "1" or "2" first asks for a tracking code. All
            // other cases confirm at once with an empty tracking code.
            btn_action.setOnClickListener(view -> {
                viewHolderTypeOne = holder;
                if (factor.getStatus().equals("3")){
                    cancel_factor(factor.getId(),factor);
                }else {
                    if (factor.getMeta().getOrderType().equals("2")) {
                        if (factor.getProductType().equals("1") || factor.getProductType().equals("2")) {
                            LayoutInflater inflater = G.curentActivity.getLayoutInflater();
                            // Inflated without a parent because the view becomes the dialog's
                            // content below.
                            final View dialogView = inflater.inflate(R.layout.dialog_get_tracking_code, null);
                            Button button_confirm = dialogView.findViewById(R.id.dialog_get_tracking_btn_confirm);
                            EditText edt_text = dialogView.findViewById(R.id.dialog_get_tracking_edt_text);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(G.curentActivity);
                            dialogBuilder.setView(dialogView)
                                    .setCancelable(true)
                                    .setIcon(R.drawable.ic_baseline_tune_24);

                            dialog = dialogBuilder.create();
                            // If the user closes the dialog without confirming, this listener
                            // re-enables the button that was disabled after dialog.show()
                            // returned.
                            dialog.setOnDismissListener(dialogInterface -> {
                                enableActionButton();
                            });

                            button_confirm.setOnClickListener((view1) -> {
                                // Only an empty field is rejected; text made only of spaces passes
                                // and is sent as the tracking code.
                                if (edt_text.length() == 0 || edt_text.getText().toString().isEmpty()) {
                                    MDToast.makeText(G.curentActivity, "لطفا کد رهگیری را به طور صحیح وارد کنید", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                                } else {
                                    confirm_request(factor.getMeta().getId(),edt_text.getText().toString()) ;
                                    // the button stays off until the reply
                                    dialog.setOnDismissListener(null);
                                    dialog.dismiss();
                                }
                            });
                            // show() does not block, so execution goes straight on to
                            // disableActionButton and the button stays off while the dialog is
                            // open.
                            dialog.show();
                        } else {
                            confirm_request(factor.getMeta().getId(),"") ;
                        }
                    } else {
                        confirm_request(factor.getMeta().getId(),"") ;
                    }
                }
                // Runs on every path after the request is sent or the dialog is shown. Failure
                // paths in the request callbacks, or closing the dialog, turn the button back on;
                // on success it is left off while the lists are refreshed.
                disableActionButton() ;
        });

        // The tracking code is shown only when it is non-null, non-empty and does not contain the
        // substring "null" anywhere.
        if (factor.getTrackingCode()!=null && !factor.getTrackingCode().isEmpty() && !factor.getTrackingCode().contains("null")){
            txt_tracking_code.setVisibility(View.VISIBLE);
            txt_tracking_code.setText("کد پیگیری : " + factor.getTrackingCode());
        }else {
            txt_tracking_code.setVisibility(View.GONE);
        }
    }

    /**
     * Both enabled and clickable are switched together so the button neither looks active nor
     * receives taps.
     */
    void disableActionButton(){
        btn_action.setEnabled(false);
        btn_action.setClickable(false);
    }

        void enableActionButton(){
        btn_action.setEnabled(true);
        btn_action.setClickable(true);
    }

    }


    /**
     * Read-only row. Given getItemViewType, it only holds orders with status "1", or with status
     * "2" and waiting 1.
     */
    class ViewHolderTypeTwo extends RecyclerView.ViewHolder {
        private TextView txt_package;
        private TextView txt_submission_date;
        private TextView txt_cost;
        private TextView txt_count;
        private TextView txt_status;
        private TextView txt_description;
        private TextView txt_price;
        private TextView txt_agah_name;
        private TextView txt_agah_code;
        private TextView txt_id;

        private TextView txt_tracking_code;
        LinearLayout status_color;
        private TextView txt_account_number ;


        ViewHolderTypeTwo(@NonNull View itemView) {
            super(itemView);
            txt_package = itemView.findViewById(R.id.item_my_factor2_package_type);
            txt_submission_date = itemView.findViewById(R.id.item_my_factor2_package_submission_date);
            txt_cost = itemView.findViewById(R.id.item_my_factor2_cost);
            txt_count = itemView.findViewById(R.id.item_my_factor2_count);
            txt_price = itemView.findViewById(R.id.item_my_factor2_price);
            txt_status = itemView.findViewById(R.id.item_my_factor2_status);
            txt_description = itemView.findViewById(R.id.item_my_factor2_description);
            txt_agah_name = itemView.findViewById(R.id.item_my_factor2_agah_name);
            txt_agah_code = itemView.findViewById(R.id.item_my_factor2_agah_code);
            txt_tracking_code = itemView.findViewById(R.id.item_my_factor2_tracking_code);
            txt_id = itemView.findViewById(R.id.item_my_factor2_id);
            status_color = itemView.findViewById(R.id.item_my_factor2_status_color);
            txt_account_number = itemView.findViewById(R.id.item_my_factor2_txt_account_number) ;

        }

        public void setViewHolderStatusTwoDetails(ItemMyFactor factor, ViewHolderTypeTwo holder) {

            // Unlike the type-one row, the account number here is shown for any product type when
            // it is present, and hidden otherwise so recycled rows are reset.
            String account_number = factor.getAccountNumber() ;
            if (account_number!=null && !account_number.isEmpty() && !account_number.equals("null")){
                txt_account_number.setText("شماره حساب : " + account_number);
                txt_account_number.setVisibility(View.VISIBLE);
            }else {
                txt_account_number.setVisibility(View.GONE);
            }

            txt_id.setText("کد فاکتور : " + factor.getId());
            // Uses contains rather than equals, so any name or code that includes "null" hides the
            // owner text; the views are emptied rather than hidden.
            if (!factor.getMeta().getAgahName().contains("null") &&
                    !factor.getMeta().getAgahCode().contains("null")) {
                txt_agah_name.setText("نام صاحب حساب : " + factor.getMeta().getAgahName());
                if (factor.getProductType().equals("2")) {
                    txt_agah_code.setText("کد ملی : " + factor.getAgahCode());
                } else {
                    txt_agah_code.setText("کد باشگاه : " + factor.getMeta().getAgahCode());
                }

            }else {
                txt_agah_name.setText("");
                txt_agah_code.setText("");
            }
            // Same parsing rules as the type-one binder: count and price must be decimal integer
            // strings, or Long.parseLong throws.
            String formated_count = numformat.format(Long.parseLong(factor.getCount()));
            String formated_price = numformat.format(Long.parseLong(factor.getPrice()));
            if (factor.getMeta().getOrderType().equals("1"))
                holder.txt_package.setText("خرید ");
            else
                holder.txt_package.setText("فروش ");
            // The product-type branches mirror the type-one binder: grouped cost for type "3",
            // converted cost plus month count for the others.
            if (factor.getProductType().equals("3")) {

                String formated_cost = numformat.format(Long.parseLong(factor.getCost()));
                holder.txt_package.setText(holder.txt_package.getText() + "امتیاز باشگاه آگاه");
                holder.txt_submission_date.setText("");
                holder.txt_cost.setText("قیمت هر امتیاز : " + formated_cost + " ریال ");
                holder.txt_count.setText("تعداد امتیاز : " + formated_count);
                holder.txt_price.setText("مبلغ کل : " + formated_price + " تومان ");
            } else if (factor.getProductType().equals("2")) {
                String formated_cost = persianNumbersToLettersConverter.getParsedString(factor.getCost());
                holder.txt_package.setText(holder.txt_package.getText() + "وام بانک رسالت");
                holder.txt_cost.setText(formated_cost + " تومان ");
                holder.txt_count.setText(formated_count + " ماهه ");
                holder.txt_price.setText("قیمت : " + formated_price + " تومان ");
                if (factor.getSubmissionDate()!=null && !factor.getSubmissionDate().equals("null")){
                    holder.txt_submission_date.setText(factor.getSubmissionDate());
                }else {
                    holder.txt_submission_date.setText("");
                }
            } else {
                String formated_cost = persianNumbersToLettersConverter.getParsedString(factor.getCost());
                holder.txt_package.setText(holder.txt_package.getText() + "اعتبار باشگاه آگاه");
                holder.txt_cost.setText(formated_cost + " تومان ");
                holder.txt_count.setText(formated_count + " ماهه ");
                holder.txt_price.setText("قیمت : " + formated_price + " تومان ");
                if (factor.getSubmissionDate()!=null && !factor.getSubmissionDate().equals("null")){
                    holder.txt_submission_date.setText(factor.getSubmissionDate());
                }else {
                    holder.txt_submission_date.setText("");
                }
            }
            // Completed orders get the green marker and a label chosen by order type. Given the
            // view-type rules, the else branch only ever meets waiting 1, which gets the blue
            // waiting state.
            if (factor.getStatus().equals("1")) {
                txt_description.setText("راهنما: سفارش شما تکمیل شده است");
                status_color.setBackgroundColor(Color.parseColor("#23B923"));
                if (factor.getMeta().getOrderType().equals("1"))
                    txt_status.setText("خریداری شده");
                else
                    txt_status.setText("فروش رفته");
            }else {
                if (factor.getWaiting() == 1){
                    status_color.setBackgroundColor(Color.parseColor("#3F51B5"));
                    txt_status.setText("در انتظار تایید\n  طرف مقابل");
                    txt_description.setText("راهنما: لطفا منتظر باشد تا فرد مقابل سفارش را تایید نماید");
                }
            }


        // Same tracking-code visibility rule as the type-one row: non-null, non-empty and free of
        // the substring "null".
        if (factor.getTrackingCode()!=null && !factor.getTrackingCode().isEmpty() && !factor.getTrackingCode().contains("null")){
            txt_tracking_code.setVisibility(View.VISIBLE);
            txt_tracking_code.setText("کد پیگیری : " + factor.getTrackingCode());
        }else {
            txt_tracking_code.setVisibility(View.GONE);
        }

    }
    }



    /**
     * Posts the confirmation form with the stored phone number (default "NULL" if none is saved),
     * the password, meta_id and tracking_code. An empty tracking_code is sent when no dialog was
     * shown. The reply's boolean "error" chooses between refreshing the lists and showing the
     * server's "msg" as an error.
     */
    void confirm_request(String meta_id,String tracking_code) {
            // the row tapped: later binds move viewHolderTypeOne to other rows
            ViewHolderTypeOne holder = viewHolderTypeOne;
            // The callback only reads result; e is not inspected, so any exception from parsing or
            // reading the reply falls into the catch below.
            Ion.with(G.curentActivity)
                    .load(AppConfig.URL_CONFIRM_REQUEST)
                    .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                    .setBodyParameter("password", G.userPass())
                    .setBodyParameter("meta_id", meta_id)
                    .setBodyParameter("tracking_code", tracking_code)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            try {
                                // dialog is null when this holder never built a tracking dialog;
                                // when it did, dismissing it again after the confirm button's own
                                // dismiss is harmless.
                                if (holder.dialog!=null)
                                holder.dialog.dismiss();
                                JSONObject jo = new JSONObject(result);
                                boolean error = jo.getBoolean("error");
                                if (!error) {
                                    // On success both lists are reloaded through static fragment
                                    // calls, and the button is not re-enabled here, so the row's
                                    // state comes from that refresh.
                                    HistoryFragment.get_my_factor();
                                    HomeFragment.get_factor(HomeFragment.get_order_type(),HomeFragment.get_product_type(),HomeFragment.get_sort_type(),HomeFragment.get_product_filter_month());
                                    String msg = jo.getString("msg");
                                    MDToast mdToast = MDToast.makeText(G.curentActivity, msg,
                                            MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                                    mdToast.show();
                                } else {
                                    holder.enableActionButton();
                                    // A Handler made with no arguments posts to the looper of the
                                    // calling thread, so the error toast runs a moment later on
                                    // that same thread.
                                    Handler handler = new Handler() ;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                holder.enableActionButton();
                                                String msg = jo.getString("msg");
                                                MDToast mdToast = MDToast.makeText(G.curentActivity, msg,
                                                        MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                                mdToast.show();
                                            } catch (JSONException jsonException) {
                                                jsonException.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e1) {
                                // Covers malformed or missing replies and a missing "error" field:
                                // it logs, shows a generic connection-error toast and re-enables
                                // the button.
                                Log.e("kk error", "error :" + e1.toString());
                                MDToast mdToast = MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ," +
                                        "لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                mdToast.show();
                                holder.enableActionButton();
                            }
                        }
                    });
        }

    /**
     * Cancels an order on the server. The wallet value is read before the request, so a success
     * for order type "1" stores that earlier value plus the meta final price: wallet 100000 with
     * final price 25000 stores 125000. Other order types only refresh the history list.
     */
    void cancel_factor(String factor_id,ItemMyFactor factor){
        Long current_user_wallet = G.preferences.getLong("USER_WALLET", 0);
        // Captures the tapped row now, because later binds can move the shared field to another
        // holder before the reply arrives.
        ViewHolderTypeOne holder = viewHolderTypeOne;
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_CANCEL_FACTOR)
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("factor_id", factor_id)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {

                            JSONObject jo = new JSONObject(result);
                            boolean error = jo.getBoolean("error");
                            if (!error) {
                                if (factor.getMeta().getOrderType().equals("1")){
                                    // The final price must be a decimal integer string, or
                                    // parseLong throws and the catch shows the connection error
                                    // even though the server accepted the cancel.
                                    G.editor.putLong("USER_WALLET", current_user_wallet + Long.parseLong(factor.getMeta().getFinalPrice()));
                                    G.editor.apply();
                                    HomeFragment.get_factor(HomeFragment.get_order_type(),HomeFragment.get_product_type(),HomeFragment.get_sort_type(),HomeFragment.get_product_filter_month());
                                }
                                HistoryFragment.get_my_factor();
                                String msg = jo.getString("msg");
                                MDToast mdToast = MDToast.makeText(G.curentActivity, msg,
                                        MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                                mdToast.show();
                            }else {

                                // On a server-reported error the button is enabled right away, and
                                // the message toast is posted through a Handler on the calling
                                // thread's looper.
                                holder.enableActionButton();
                                Handler handler = new Handler() ;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String msg = jo.getString("msg");
                                            MDToast mdToast = MDToast.makeText(G.curentActivity, msg,
                                                    MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                            mdToast.show();
                                        } catch (JSONException jsonException) {
                                            jsonException.printStackTrace();
                                        }
                                    }
                                });
                                holder.enableActionButton();
                            }

                            } catch(Exception e1){
                                // Any parse or read failure of the reply lands here, shows the
                                // generic error and re-enables the captured row's button.
                                Log.e("kk error", "error :" + e1.toString());
                                MDToast mdToast = MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ," +
                                        "لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                                mdToast.show();
                                holder.enableActionButton();
                            }
                        }
                    });

    }






}
