/*
 * Shows each answer request as a row (expiry, username, full name) with a charge button and an
 * edit button, and drives the charge flow: a single-choice dialog, then a price confirmation, then
 * a wallet check, then a POST through Ion. The wallet balance is read from G.preferences when
 * holders are created and is debited locally after the server accepts a charge. The choice made in
 * the first dialog passes to the later dialogs through the dialog_charge_selected_item field. Row
 * fade-in delays depend on on_attach, which stays true only until the list's first scroll event.
 */
package com.example.agahboors.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.fragments.AddEditAnswerRequestFormFragment;
import com.example.agahboors.fragments.AnswerRequestsListFragment;
import com.example.agahboors.fragments.BaseFragment;
import com.example.agahboors.fragments.EditProfileFragment;
import com.example.agahboors.fragments.WalletFragment;
import com.example.agahboors.model.ItemAnswerRequest;
import com.example.agahboors.utils.G;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerRequestListRecyclerAdapter extends RecyclerView.Adapter<AnswerRequestListRecyclerAdapter.ViewHolder> implements BaseFragment.FragmentNavigation
{
    /**
     * Base step in milliseconds for the fade-in start delay only; the fade itself always runs 500
     * ms.
     */
    private final int ANIMATION_DURATION = 50;
    /**
     * True from construction until the attached RecyclerView reports its first scroll-state
     * change; setAnimation uses it to stagger only the rows bound before any scrolling.
     */
    private boolean on_attach = true;

    ArrayList<ItemAnswerRequest> answerRequests;
    /**
     * Snapshot of USER_WALLET, refreshed each time a holder is inflated; the confirm dialog
     * compares the charge total against it.
     */
    Long current_user_wallet;
    /**
     * Charge multiplier chosen in the single-choice dialog ("1" or "3"); null means nothing has
     * been picked since the dialog opened.
     */
    String dialog_charge_selected_item;
    public AnswerRequestListRecyclerAdapter(ArrayList<ItemAnswerRequest> answerRequest)
    {
        this.answerRequests = answerRequest;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_request, parent, false);
        // Read here rather than at click time, so the balance checked is the one stored when the
        // most recent holder was created; it defaults to 0 when the key is absent.
        current_user_wallet = G.preferences.getLong("USER_WALLET", 0L);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        // Rows bound before the first scroll get a delay that grows with position; rows bound
        // after it all get the same short delay.
        setAnimation(holder.itemView, position);

        // Visibility is set in both branches because holders are recycled, and a holder that hid
        // the button for one row would otherwise keep it hidden for a chargeable row.
        if(!answerRequests.get(position).getCanCharge().equals("1"))
        {  // means user can't make a charge request
            holder.btn_charge.setVisibility(View.GONE);
        }
        else
        {
            holder.btn_charge.setVisibility(View.VISIBLE);
        }
        holder.txt_expire_date.setText("تاریخ انقضا : " + answerRequests.get(position).getExpireTime());
        holder.txt_username.setText("نام کاربری : " + answerRequests.get(position).getUsername());
        holder.txt_name.setText("نام و نام خانوادگی : " + answerRequests.get(position).getFullName());


        // The listener captures the bound position, so the dialog acts on the item that was at
        // this index when the row was bound.
        holder.btn_charge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               createAlertDialogWithRadioButtonGroup(answerRequests.get(position));
            }
        });

        holder.btn_edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // USER_STATUS 3 and 2 block editing behind a profile dialog; any other value,
                // including the default 0 when the key is missing, opens the edit form.
                if(G.preferences.getInt("USER_STATUS", 0) == 3)
                {
                    new AlertDialog.Builder(G.curentActivity)
                            .setTitle("تکمیل پروفایل")
                            .setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد")
                            .setCancelable(false)
                            .setPositiveButton("تایید", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    MainActivity.mNavController.pushFragment(new EditProfileFragment());
                                }
                            })
                            .setNegativeButton("انصراف", null)
                            .setIcon(R.drawable.ic_wallet_fragment_wallet)
                            .show();
                }
                else if(G.preferences.getInt("USER_STATUS", 0) == 2)
                {
                    {
                        new AlertDialog.Builder(G.curentActivity)
                                .setTitle("تکمیل پروفایل")
                                .setMessage("پروفایل شما در دست بررسی است ")
                                .setCancelable(false)
                                .setPositiveButton("مشاهده پروفایل", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        pushFragment(new EditProfileFragment());
                                    }
                                })
                                .setNegativeButton("انصراف", null)
                                .setIcon(R.drawable.ic_wallet_fragment_wallet)
                                .show();
                    }
                }
                else // means user profile status is ok
                {
                    // The edit form receives type 2 together with the item's id, name, username
                    // and phone, all taken from the list item at this position.
                    Bundle bundle = new Bundle();
                    bundle.putInt("answer_request_type", 2); // edit request
                    // Long.parseLong throws NumberFormatException if the item's id is not a plain
                    // decimal string.
                    bundle.putLong("answer_request_id",Long.parseLong(answerRequests.get(position).getId()));
                    bundle.putString("answer_request_name",answerRequests.get(position).getFullName());
                    bundle.putString("answer_request_username",answerRequests.get(position).getUsername());
                    bundle.putString("answer_request_phone",answerRequests.get(position).getMobileNumber());

                    AddEditAnswerRequestFormFragment addEditAnswerRequestFormFragment = new AddEditAnswerRequestFormFragment();
                    addEditAnswerRequestFormFragment.setArguments(bundle);
                    pushFragment(addEditAnswerRequestFormFragment);
                }
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        // Any state change, even settling to idle, clears on_attach for good; a later return to
        // the top does not bring back the staggered delays.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                on_attach=false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void setAnimation( View viewToAnimate ,int position)
    {//When the adapter asks us to bind our view, it also gives us the position that we are binding to
        // Once on_attach is false, position is forced to -1, which selects the fixed half-step
        // delay below.
        boolean notFirstItem = !on_attach;
        position = notFirstItem ? -1 : position;
        final boolean not_first_item = position == -1;
        int position_ = position + 1;
        // Alpha is set to 0 first so a recycled view that was fully visible does not flash before
        // the fade starts.
        viewToAnimate.setAlpha(0.f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fade_in = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.f, 0.5f, 1.0f);
        ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.f).start();
        // Example: before scrolling, position 2 gives position_ 3 and a delay of 3*50/3 = 50 ms,
        // and position 0 gives 50/3 = 16 ms by integer division; after scrolling every row waits
        // 50/2 = 25 ms.
        fade_in.setStartDelay(not_first_item ? ANIMATION_DURATION / 2 : (position_ * ANIMATION_DURATION / 3));
        fade_in.setDuration(500);
        animatorSet.play(fade_in);
        fade_in.start();
    }


    @Override
    public int getItemCount()
    {
        return answerRequests.size();
    }
    @Override
    public void pushFragment(Fragment fragment)
    {
        MainActivity.mNavController.pushFragment(fragment);
    }


    /**
     * Sends the charge to AppConfig.URL_CHARGE_ANSWER_REQUEST with the stored phone (or "NULL" if
     * absent), G.userPass(), the request id and the multiplier as form_time. user_selected_price
     * is used only for the local wallet debit on success.
     */
    private void charge_answer_request(final String request_id, final String selected_item, final Long user_selected_price)
    {
        Ion.with(G.curentActivity)
                .load(AppConfig.URL_CHARGE_ANSWER_REQUEST)
                .setBodyParameter("mobile_number",G.preferences.getString("USER_PHONE","NULL"))
                .setBodyParameter("password",G.userPass())
                .setBodyParameter("request_id",request_id)
                .setBodyParameter("form_time",selected_item)
                .asString()
                .setCallback(new FutureCallback<String>()
                {
                    @SuppressLint("HandlerLeak")
                    @Override
                    public void onCompleted(Exception error, final String result_json)
                    {
                        try
                        {
                            // The reply must be a JSON object with a boolean "error" and a string
                            // "msg"; a null or malformed body throws here and ends in the outer
                            // catch.
                            final JSONObject jo = new JSONObject(result_json);
                            if (!jo.getBoolean("error"))
                            {
                                new Handler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // Debits the stored balance by the same total the user
                                            // confirmed, so later screens that read USER_WALLET
                                            // see the new amount without a server round trip.
                                            G.editor.putLong("USER_WALLET",G.preferences.getLong("USER_WALLET",0L) - user_selected_price);
                                            G.editor.apply();
                                            MDToast mdToast = MDToast.makeText(G.curentActivity,jo.getString("msg"),MDToast.LENGTH_LONG,MDToast.TYPE_SUCCESS);
                                            // Replacing the top fragment with a fresh list
                                            // fragment rebuilds the adapter, which re-reads the
                                            // wallet and the updated expiry dates.
                                            MainActivity.mNavController.popFragments(1);
                                            MainActivity.mNavController.pushFragment(new AnswerRequestsListFragment());
                                            mdToast.show();
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            else
                            {
                                new Handler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            Log.i("TAG_ion_error",jo.getString("msg"));
                                            // A fixed phrase is stripped from the server message
                                            // before it is shown; the unmodified message is still
                                            // logged above.
                                            String msg = jo.getString("msg").replace("لطفا دوباره لاگین کنید","");
                                            MDToast.makeText(G.curentActivity,msg,MDToast.LENGTH_LONG,MDToast.TYPE_ERROR).show();
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        }
                        catch (Exception e)
                        {
                            // Catches parse failures and any exception thrown while handling the
                            // reply, and shows the generic connection-error toast.
                            Log.e("kk error", "error :" + e.toString());
                            MDToast.makeText(G.curentActivity,"خطا در اتصال با سرور!لطفا اینترنت را بررسی نمایید",MDToast.LENGTH_LONG,MDToast.TYPE_ERROR).show();
                        }
                    }
                });
    }

    /**
     * Builds and shows the duration dialog for one item. show() does not wait for input, so the
     * value returned is the null assigned at the top; the real choice is read by the positive
     * button listener.
     */
    private String createAlertDialogWithRadioButtonGroup(final ItemAnswerRequest item)
    {

        // Cleared on every opening so an earlier choice cannot carry into a dialog where the user
        // picks nothing.
        dialog_charge_selected_item = null;

        final String[] chargeItems = G.curentActivity.getResources().getStringArray(R.array.answer_requset_list_dialog_charge_items);


        AlertDialog.Builder builder = new AlertDialog.Builder(G.curentActivity);
        builder.setTitle("لطفا زمان مورد نیاز جهت تمدید سرویس مشخص نمایید");

        int checkedItem = -1; // no item is checked when the dialog opens
        builder.setSingleChoiceItems(chargeItems, checkedItem, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Index 0 maps to "1" and index 1 to "3"; any further entry in the string array
                // would leave the field unchanged.
                switch (which)
                {
                    case 0:
                        dialog_charge_selected_item = "1";
                        break;
                    case 1:
                        dialog_charge_selected_item = "3";
                        break;
                }

            }
        });

        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // A dialog confirmed with no selection only shows a warning toast, and nothing is
                // charged.
                if(dialog_charge_selected_item != null)
                {// means user at least select an item
                    // Total = monthly price setting × multiplier; for example, a setting of
                    // "50000" with index 1 chosen gives 50000*3 = 150000. requireNonNull throws if
                    // the setting is missing, and parseLong throws if it is not numeric.
                    final long total_charge_price = Long.parseLong(Objects.requireNonNull(G.setting.get("answer_request_monthly_price"))) * Long.parseLong(dialog_charge_selected_item);

                    new AlertDialog.Builder(G.curentActivity)
                            .setTitle("تایید رسید")
                            .setMessage("مبلغ "+total_charge_price+" تومان از حساب شما کسر خواهد گردید.آیا تایید می نمایید؟ ")
                            .setCancelable(false)
                            .setPositiveButton("تایید", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Compares against the snapshot taken at holder creation, not
                                    // a fresh preference read; an equal balance is enough to
                                    // proceed.
                                    if(current_user_wallet < total_charge_price)
                                    {// if the user amount in wallet is less than charge price amount
                                        new AlertDialog.Builder(G.curentActivity)
                                                .setTitle("موجودی کیف پول کافی نمی باشد")
                                                .setMessage("لطفا جهت انجام تراکنش کیف پول خود را شارژ نمایید ")
                                                .setCancelable(false)
                                                .setPositiveButton("شارژ کیف پول", new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        MainActivity.mNavController.pushFragment(new WalletFragment());
                                                    }
                                                })
                                                .setNegativeButton("انصراف", null)
                                                .setIcon(R.drawable.ic_wallet_fragment_wallet)
                                                .show();
                                    }
                                    else// means user wallet amount is ok for charge
                                    {
                                        // The multiplier is read from the field when the last
                                        // button is pressed, so it still holds the value chosen in
                                        // the first dialog.
                                        charge_answer_request(item.getId(),dialog_charge_selected_item,total_charge_price);
                                    }

                                }
                            })
                            .setNegativeButton("انصراف", null)
                            .setIcon(R.drawable.ic_wallet_fragment_wallet)
                            .show();
                }
                else// means user didn't select an item
                {
                    MDToast.makeText(G.curentActivity,"لطفا یک گزینه انتخاب نمایید",MDToast.LENGTH_SHORT,MDToast.TYPE_WARNING).show();
                }

           }
        });
        builder.setNegativeButton("انصراف", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        return dialog_charge_selected_item;
    }

    /**
     * Caches the row's three text views and two buttons so binding avoids repeated findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView txt_expire_date, txt_username,txt_name;
        Button btn_charge,btn_edit;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            txt_expire_date = itemView.findViewById(R.id.item_answer_request_txt_expire_date);
            txt_username = itemView.findViewById(R.id.item_answer_request_txt_username);
            txt_name = itemView.findViewById(R.id.item_answer_request_txt_name);
            btn_charge = itemView.findViewById(R.id.item_answer_request_btn_charge);
            btn_edit = itemView.findViewById(R.id.item_answer_request_btn_edit);
        }
    }



}
