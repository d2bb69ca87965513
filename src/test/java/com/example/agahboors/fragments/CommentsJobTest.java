/*
 * Exercises the comments list opened from the toolbar's comment icon and the add-comment form
 * behind its floating button. Rows are checked against the stub server's seeded comments, and new
 * posts against State.comments. The screen the icon is tapped from decides which comment type is
 * listed and posted: the home screen gives type "1", the answer-requests screen type "2". After a
 * successful post the app returns to HomeFragment with a toast. An empty text is refused with a
 * toast and the form stays open.
 */
package com.example.agahboors.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.adapters.CommentsListRecyclerAdapter;
import com.example.agahboors.stubserver.State;

import org.junit.Test;

/** The comments behind the toolbar's comment icon. */
public class CommentsJobTest extends JobTestBase {

    @Test
    public void homeCommentsAreListedWithAnswersAndANewOneIsAdded() {
        MainActivity main = openSignedIn("09121111111");
        View icon = main.findViewById(R.id.toolbar_img_comment);
        assertEquals(View.VISIBLE, icon.getVisibility());
        click(icon);
        CommentsListFragment comments = currentFragment(CommentsListFragment.class);
        RecyclerView list = comments.requireView().findViewById(R.id.recycler_fragment_get_comment);
        // The adapter is set only once the comments have loaded, so the count and rows are read
        // after it appears.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // The answer and author rows carry fixed prefixes before their text, as the expected
        // strings show.
        assertEquals("چطور می توانم امتیاز بفروشم؟", rowText(list, 0, R.id.item_comments_list_txt_comment));
        assertEquals("پاسخ : از منوی وسط گزینه امتیاز را انتخاب و سفارش فروش ثبت کنید.", rowText(list, 0, R.id.item_comments_list_txt_comment_answer));
        assertEquals("نام : رضا موسوی", rowText(list, 0, R.id.item_comments_list_txt_name));

        click(comments.requireView().findViewById(R.id.fab_add_fragment_get_comment));
        View add = currentFragment(AddCommentFragment.class).requireView();
        type(add.findViewById(R.id.add_comment_fragment_edt_text), "خرید سریع انجام شد");
        click(add.findViewById(R.id.add_comment_fragment_btn_confirm));
        waitForFragment(HomeFragment.class);
        assertEquals("نظر شما ثبت شد", lastToast());
        synchronized (state()) {
            // New comments are appended, so the last element is the one just posted. Its type
            // comes from posting from home, and its full_name comes from the signed-in member's
            // profile rather than from the form.
            State.Comment added = state().comments.get(state().comments.size() - 1);
            assertEquals("1", added.type);
            assertEquals("خرید سریع انجام شد", added.comment);
            assertEquals("علی رضایی", added.full_name);
        }
    }

    @Test
    public void aRowReusedFromAnUnansweredCommentShowsTheNextOnesAnswerAndName() {
        // Puts a comment with no answer and no name at position 0, so the first row is bound to a
        // comment whose answer and name fields are null.
        synchronized (state()) {
            State.Comment unanswered = new State.Comment();
            unanswered.type = "1";
            unanswered.comment = "کی پاسخ می دهید؟";
            state().comments.add(0, unanswered);
        }
        MainActivity main = openSignedIn("09121111111");
        click(main.findViewById(R.id.toolbar_img_comment));
        RecyclerView list = currentFragment(CommentsListFragment.class).requireView().findViewById(R.id.recycler_fragment_get_comment);
        View row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.item_comments_list_txt_comment_answer).getVisibility());
        // as scrolling would, the row of the unanswered comment is bound to the next comment
        ((CommentsListRecyclerAdapter) list.getAdapter()).onBindViewHolder((CommentsListRecyclerAdapter.ViewHolder) list.getChildViewHolder(row), 1);
        // Binding must turn the answer and name views back on, not only off. A row that kept GONE
        // from its previous comment would hide the next comment's answer.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_comments_list_txt_comment_answer).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_comments_list_txt_name).getVisibility());
        assertEquals("نام : رضا موسوی", text(row.findViewById(R.id.item_comments_list_txt_name)));
    }

    @Test
    public void answerServiceCommentsAreTheOtherTypeAndAnEmptyOneIsRefused() {
        MainActivity main = openSignedIn("09121111111");
        click(main.bottom_nav.findViewById(R.id.nav_more));
        click(currentFragment(MoreFragment.class).requireView().findViewById(R.id.more_fragment_request_for_answer_layout));
        // The comment icon is tapped while the answer-requests list is current, and that selects
        // the other comment type.
        currentFragment(AnswerRequestsListFragment.class);
        click(main.findViewById(R.id.toolbar_img_comment));
        CommentsListFragment comments = currentFragment(CommentsListFragment.class);
        RecyclerView list = comments.requireView().findViewById(R.id.recycler_fragment_get_comment);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("برداشت از کیف پول چقدر طول می کشد؟", rowText(list, 0, R.id.item_comments_list_txt_comment));

        click(comments.requireView().findViewById(R.id.fab_add_fragment_get_comment));
        View add = currentFragment(AddCommentFragment.class).requireView();
        // An empty text raises a toast and leaves AddCommentFragment on screen.
        String toast = waitForToast(() -> click(add.findViewById(R.id.add_comment_fragment_btn_confirm)));
        assertEquals("لطفا متن نظر را وارد نمایید", toast);
        currentFragment(AddCommentFragment.class);

        type(add.findViewById(R.id.add_comment_fragment_edt_text), "پاسخگویی عالی است");
        click(add.findViewById(R.id.add_comment_fragment_btn_confirm));
        waitForFragment(HomeFragment.class);
        synchronized (state()) {
            assertEquals("2", state().comments.get(state().comments.size() - 1).type);
        }
        // The bottom navigation still reaches the More screen after the post.
        click(main.bottom_nav.findViewById(R.id.nav_more));
        currentFragment(MoreFragment.class);
    }
}
