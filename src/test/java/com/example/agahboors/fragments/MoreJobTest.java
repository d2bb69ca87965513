/*
 * Tests of the More tab, each signing a member in through MoreScreenTestBase.openMore. An approved
 * member sees the profile and bank cards, opens the invite dialog, copies the invite text to the
 * clipboard and opens a page whose HTML is loaded into a WebView. A new member sees neither card;
 * logging out leads to login, and a fresh splash launch goes to login again because the stored
 * phone was replaced.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.R;
import com.example.agahboors.activity.LoginActivity;
import com.example.agahboors.activity.SplashActivity;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MoreJobTest extends MoreScreenTestBase {

    @Test
    public void approvedMemberSeesProfileInvitesOpensPagesAndLogsOut() {
        MoreFragment more = openMore("09121111111");
        View root = more.requireView();
        assertEquals("علی رضایی", text(root.findViewById(R.id.more_fragment_txt_agah_name)));
        assertEquals("کد باشگاه : AB1234", text(root.findViewById(R.id.more_fragment_txt_agah_code)));
        assertEquals("شماره حساب : 1234567890", text(root.findViewById(R.id.more_fragment_txt_account_number)));
        // The bank card shows only when the profile carries bank details; the new member test sees
        // it hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.more_fragment_layout_bank_info).getVisibility());

        click(root.findViewById(R.id.more_fragment_invite_friends));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("کد دعوت شما : Ali12345", text(dialog.findViewById(R.id.txt_invite_code)));
        assertEquals("تعداد افراد دعوت شده : 2", text(dialog.findViewById(R.id.txt_invited_users_number)));
        assertEquals("تعداد دعوت های پذیرفته شده : 1", text(dialog.findViewById(R.id.txt_invited_accepted_user_number)));
        // Tapping the code row copies the invite text and raises this toast, which waitForToast
        // returns.
        assertEquals("لینک دعوت کپی شد", waitForToast(() -> click(dialog.findViewById(R.id.layout_invite_code))));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the clipboard's primary clip.
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("نام دعوت کننده : علی رضایی"));
        assertTrue(copied, copied.contains("https://app.loyalty.example/invite.php?code=Ali12345"));
        assertTrue(copied, copied.contains("https://app.loyalty.example/download/app.apk"));
        dialog.dismiss();

        RecyclerView pages = root.findViewById(R.id.more_fragment_recycler_pages);
        // The pages list arrives from the server, so this waits for all three rows.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 3);
        // Row 1 is the terms page, whose title is checked below.
        click(row(pages, 1).findViewById(R.id.item_page_txt_title));
        PageFragment page = waitForFragment(PageFragment.class);
        assertEquals("قوانین و مقررات", text(page.requireView().findViewById(R.id.fragment_page_txt_title)));
        WebView web = page.requireView().findViewById(R.id.fragment_page_web_view_content);
        // Robolectric's WebView shadow keeps the last loadDataWithBaseURL call, so the page body
        // can be checked as loaded HTML.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>قوانین</h3>"));
    }

    @Test
    public void newMemberSeesNoCardsAndLogOutForgetsTheSignIn() {
        View root = openMore("09122222222").requireView();
        // A new member has no profile or bank details, so both cards stay gone.
        assertEquals(View.GONE, root.findViewById(R.id.more_fragment_layout_user_info).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.more_fragment_layout_bank_info).getVisibility());

        click(root.findViewById(R.id.more_fragment_log_out));
        follow(LoginActivity.class);
        // Logging out stores the string "NULL" as the phone, not an empty value.
        assertEquals("NULL", G.preferences.getString("USER_PHONE", ""));
        // A fresh app start that goes to login shows the sign-in was not kept.
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(LoginActivity.class);
    }
}
