package com.example.agahboors.fragments;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.agahboors.R;
import com.example.agahboors.configs.AppConfig;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.utils.G;
import com.example.agahboors.utils.PersianNumbersToLettersConverter;
import com.example.agahboors.utils.ScreensNavigator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyerSellerRequestReciptFragment extends BaseFragment {


    //declear variable
    private TextView txt_title, txt_package_type, txt_defined_price, txt_final_price,
            cancel_request, btn_cancel, txt_wage, txt_count, txt_note;

    Button btn_confirm;
    double price, final_price;
    Bundle bundle;
    Long current_user_wallet;

    PersianNumbersToLettersConverter converter;
    DecimalFormat numFormat;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buyer_seller_request_recipt, container, false);


        cancel_request = rootView.findViewById(R.id.buyer_seller_request_recipt_txt_cancel);
        txt_title = rootView.findViewById(R.id.buyer_seller_request_recipt_txt_title);
        txt_package_type = rootView.findViewById(R.id.buyer_seller_request_recipt_txt_package_type);
        txt_count = rootView.findViewById(R.id.buyer_seller_request_recipt_txt_count);
        txt_defined_price = rootView.findViewById(R.id.buyer_seller_request_recipt_txt_price);
        txt_wage = rootView.findViewById(R.id.buyer_seller_request_recipt_txt_wage);
        txt_final_price = rootView.findViewById(R.id.buyer_seller_request_recipt_txt_final_price);
        txt_note = rootView.findViewById(R.id.buyer_seller_request_recipt_txt_note);
        btn_confirm = rootView.findViewById(R.id.buyer_seller_request_recipt_btn_confirm);

        //init classes

        converter = new PersianNumbersToLettersConverter();

        //underline cancel request button
        cancel_request.setPaintFlags(cancel_request.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        //DecimalFormat for change long variable to string(and separate by , number)
        numFormat = new DecimalFormat("#,###,###");


        //change title by product type and order type
        switch (G.user_selected_product_type) {

            case "1":
                if (G.user_selected_order_type.equals("1")) {
                    txt_title.setText("خرید اعتبار باشگاه آگاه");
                } else {
                    txt_title.setText("فروش اعتبار باشگاه آگاه");
                }


                break;

            case "2":
                if (G.user_selected_order_type.equals("1")) {
                    txt_title.setText("خرید وام بانک رسالت");
                } else {
                    txt_title.setText("فروش وام بانک رسالت");
                }


                break;

            case "3":
                if (G.user_selected_order_type.equals("1")) {
                    txt_title.setText("خرید امتیاز");
                } else {
                    txt_title.setText("فروش امتیاز باشگاه آگاه");
                }

                break;


        }


        //read arguments (bundle)
        bundle = this.getArguments();
        //change price string to double variable
        price = Double.parseDouble(bundle.getString("price"));
        //get user wallet balance for validate user(if balance is enough, allow user to start request)
        current_user_wallet = G.preferences.getLong("USER_WALLET", 0);

        //if selected category is (امتیاز) show count , cost and final price
        if (G.user_selected_product_type.equals("3")) {
            //hidden package TextView
            txt_package_type.setVisibility(View.GONE);

            //set count of coins in count field
            txt_count.setText("تعداد امتیاز : " + numFormat.format(Long.parseLong(bundle.getString("count"))));
            // set price of coin in price field
            txt_defined_price.setText("قیمت هر امتیاز : " + bundle.getString("cost") + "ریال");
            //check type of reciet maked buy reciept or sell reciept
            if (G.user_selected_order_type.equals("1")) {

                //calculate wage
                long wage = Math.round((price / 100) * Double.parseDouble(G.setting.get("buy_fee")));


                // calculate final price
                final_price = price + wage;

                //set wage in wage field
                txt_wage.setText("کارمزد خرید :" + wage + " تومان ");


                //set final price in final price field
                txt_final_price.setText(txt_final_price.getText().toString() + numFormat.format(final_price) + " تومان ");


            } else {

                //calculate wage
                long wage = Math.round((price / 100) * Double.parseDouble(G.setting.get("sell_fee")));

                //calculate final price
                final_price = price - wage;

                // set wage in wage field
                txt_wage.setText(txt_wage.getText().toString() + wage + " تومان ");

                //set final price in final price field
                txt_final_price.setText(txt_final_price.getText().toString() + numFormat.format(final_price) + " تومان ");


            }
        } else {

            //if user selected product is not امتیاز
            //setting count field
            txt_count.setText(txt_count.getText().toString() + converter.getParsedString(bundle.getString("count")) + " ماه ");
            //set price in price field
            txt_defined_price.setText(txt_defined_price.getText().toString() + numFormat.format(Long.parseLong(bundle.getString("price"))) + " تومان ");

            //set package type field to amount of package number
            txt_package_type.setText(txt_package_type.getText().toString() + converter.getParsedString(bundle.getString("cost")));
            //check type of reciet maked buy reciept or sell reciept
            if (G.user_selected_order_type.equals("1")) {

                //calculate wage
                long wage = Math.round((price / 100) * Double.parseDouble(G.setting.get("buy_fee")));


                // calculate final price
                final_price = price + wage;

                //set wage in wage field
                txt_wage.setText("کارمزد خرید :" + numFormat.format(wage) + " تومان ");
                //set final price in final price field
                txt_final_price.setText(txt_final_price.getText().toString() + numFormat.format(final_price) + " تومان ");


            } else {

                //calculate wage
                long wage = Math.round((price / 100) * Double.parseDouble(G.setting.get("sell_fee")));

                //calculate final price
                final_price = price - wage;

                // set wage in wage field
                txt_wage.setText(txt_wage.getText().toString() + numFormat.format(wage) + " تومان ");

                //set final price in final price field
                txt_final_price.setText(txt_final_price.getText().toString() + numFormat.format(final_price) + " تومان ");


            }
        }


        //create start request btn clicklistener
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //if user profile is level 3 , don't alow user to begin sell request and inform to user to complete profile
                if (G.user_selected_order_type.equals("2") && G.preferences.getInt("USER_STATUS", 0) == 3) {

                    //create alertdialog for infoms user to complete profile
                    AlertDialog.Builder alert = new AlertDialog.Builder(G.curentActivity);

                    alert.setTitle("تکمیل پروفایل")
                            .setMessage("جهت واریز مبلغ به حساب و استفاده از تمامی امکانات لازم است پروفایل شما تکمیل گردد")
                            .setCancelable(false)
                            .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    //go to edit profile part for completing profile

                                    MainActivity.mNavController.pushFragment(new EditProfileFragment());

                                }
                            })
                            .setNegativeButton("انصراف", null)
                            .setIcon(R.drawable.ic_wallet_fragment_wallet)
                            .show();

                }
                //if user profile is level 2(in review mode) , don't alow user to begin sell request and inform to user for wait for review profile
                else if (G.user_selected_order_type.equals("2") && G.preferences.getInt("USER_STATUS", 0) == 2) {

                    //create alertdialog for infoms user for checking profile
                    AlertDialog.Builder alert = new AlertDialog.Builder(G.curentActivity);

                    alert.setTitle("تکمیل پروفایل")
                            .setMessage("پروفایل شما در دست بررسی است ")
                            .setCancelable(false)
                            .setPositiveButton("مشاهده پروفایل", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    //go to edit profile part for showing user profile data

                                    MainActivity.mNavController.pushFragment(new EditProfileFragment());

                                }
                            })
                            .setNegativeButton("انصراف", null)
                            .setIcon(R.drawable.ic_wallet_fragment_wallet)
                            .show();

                } else {

                    //create alertdialog for conferm user to done request
                    AlertDialog.Builder alert = new AlertDialog.Builder(G.curentActivity);

                    alert.setTitle("تایید رسید")
                            .setMessage("آیا تایید می نمایید ؟ ")
                            .setCancelable(false)
                            .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {


                                    //if order is buy and wallet balance is not enough show allert for inform balance.
                                    if (current_user_wallet < final_price && G.user_selected_order_type.equals("1")) {

                                        //inform user to recharge wallet and alow to move to WalletFragment
                                        AlertDialog.Builder alert = new AlertDialog.Builder(G.curentActivity);

                                        alert.setTitle("موجودی کیف پول کافی نمی باشد")
                                                .setMessage("لطفا جهت انجام تراکنش کیف پول خود را شارژ نمایید ")
                                                .setCancelable(false)
                                                .setPositiveButton("شارژ کیف پول", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        //move to WalletFragment
                                                        mFragmentNavigation.pushFragment(new WalletFragment());

                                                    }
                                                })
                                                .setNegativeButton("انصراف", null)
                                                .setIcon(R.drawable.ic_wallet_fragment_wallet)
                                                .show();


                                    }


                                    else {
                                        //if user selected order type is buy send (factor_id , user_agah_code , user_agah_name , user_account_number , submission_date)
                                        if (G.user_selected_order_type.equals("1")) {

                                            //get user_agah_code and user_agah_name for send to web
                                            String user_agah_code = bundle.getString("user_agah_code", "");
                                            String user_agah_name = bundle.getString("user_agah_name", "");
                                            buyer_request(user_agah_code, user_agah_name);
                                        } else {

                                            seller_request();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("انصراف", null)
                            .setIcon(R.drawable.ic_wallet_fragment_wallet)
                            .show();

                }

            }
        });

        cancel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pop the last two fragments and move to home tab
                MainActivity.mNavController.popFragments(2);
                MainActivity.mNavController.switchTab(0);

                //chnage cuttent state of bottom nav after change fragment
                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_home);
            }
        });

        return rootView;


    }


    void buyer_request(String user_agah_code, String user_agah_name) {

        //get user account number data  for send to server
        String account_number;

        if (G.user_selected_product_type.equals("2")){

            account_number = bundle.getString("user_account_number", "");

        }else {
            account_number = "";
        }


        Ion.with(G.curentActivity)
                .load(AppConfig.URL_BUYER_REQUEST)
                //send data to web server
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("factor_id", G.user_selected_factor_id)
                .setBodyParameter("agah_code", user_agah_code)
                .setBodyParameter("agah_name", user_agah_name)
                .setBodyParameter("account_number", account_number)
                .setBodyParameter("submission_date", bundle.getString("submission_date"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {
                            JSONObject jo = new JSONObject(result);

                            if (!jo.getBoolean("error")) {
                                //calculate wallet balance after buy and update balance in sharedpreference

                                G.editor.putLong("USER_WALLET", Math.round(current_user_wallet - final_price));
                                G.editor.apply();


                                String success_msg = jo.getString("msg");
                                MDToast.makeText(G.curentActivity, success_msg, MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                                //pop the last two fragments and move to history tab
                                MainActivity.mNavController.popFragments(2);
                                MainActivity.mNavController.switchTab(1);
                                //chnage cuttent state of bottome nav after change fragment

                                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_history);

                                //get all filtered factor and show in factor history

                                HistoryFragment.get_my_factor();


                                //get dashabord information for show in dashboard


                                HomeFragment.get_factor(HomeFragment.get_order_type(),
                                        HomeFragment.get_product_type(),
                                        HomeFragment.get_sort_type(),
                                        HomeFragment.get_product_filter_month());


                            } else {
                                // show error to user
                                new Handler().post(new Runnable() {
                                    public void run() {

                                        try {

                                            String error_msg = jo.getString("msg");

                                            MDToast.makeText(G.curentActivity, error_msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                                        } catch (JSONException ex1) {

                                            ex1.printStackTrace();
                                        }

                                    }
                                });
                            }
                        } catch (Exception ex) {

                            Log.e("kk error", "error :" + ex.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ,لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                        }

                    }
                });
    }


    void seller_request() {

        Ion.with(G.curentActivity)
                .load(AppConfig.URL_SELLER_REQUEST)
                //send data to web server
                .setBodyParameter("mobile_number", G.preferences.getString("USER_PHONE", "NULL"))
                .setBodyParameter("password", G.userPass())
                .setBodyParameter("factor_id", G.user_selected_factor_id)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {
                            JSONObject jo = new JSONObject(result);

                            if (!jo.getBoolean("error")) {

                                String success_msg = jo.getString("msg");
                                MDToast.makeText(G.curentActivity, success_msg, MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();

                                //get all filtered factor and show in factor history

                                HistoryFragment.get_my_factor();

                                //pop the last two fragments and move to history tab
                                MainActivity.mNavController.popFragments(2);
                                MainActivity.mNavController.switchTab(1);
                                //chnage cuttent state of bottome nav after change fragment

                                ScreensNavigator.set_bottom_nav_current_item(R.id.nav_history);


                                //get dashabord information for show in dashboard

                                HomeFragment.get_factor(HomeFragment.get_order_type(),
                                        HomeFragment.get_product_type(),
                                        HomeFragment.get_sort_type(),
                                        HomeFragment.get_product_filter_month());


                            } else {
                                // show error to user
                                new Handler().post(new Runnable() {
                                    public void run() {

                                        try {

                                            String error_msg = jo.getString("msg");

                                            MDToast.makeText(G.curentActivity, error_msg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                                        } catch (JSONException ex1) {

                                            ex1.printStackTrace();
                                        }

                                    }
                                });
                            }
                        } catch (Exception ex) {

                            Log.e("kk error", "error :" + ex.toString());
                            MDToast.makeText(G.curentActivity, "خطا در اتصال با سرور ,لطفا مجدداتلاش نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                        }

                    }
                });

    }
}
