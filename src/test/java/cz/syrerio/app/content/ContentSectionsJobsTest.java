/*
 * Drives the form, RSS, QR, vouchers and discount card sections on the launched main screen
 * against the test server. Each test finds its section by type and reaches the fragment's views by
 * id. It then acts as a user would, or calls the callback the camera scan would call, and waits
 * with waitFor or host.runUntil for the request result, dialog or next activity. Outcomes are
 * checked in the UI and in what was stored, namely the forms the server wrote to forms.json or the
 * ids the app kept in prefs.
 */
package cz.syrerio.app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cz.syrerio.seniorpas.Launcher.dialogTexts;
import static cz.syrerio.seniorpas.Launcher.idle;
import static cz.syrerio.seniorpas.Launcher.layOut;
import static cz.syrerio.seniorpas.Launcher.pick;
import static cz.syrerio.seniorpas.Launcher.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.VoucherActivity;
import cz.syrerio.app.view.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The form, RSS, QR, vouchers and discount card sections.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSectionsJobsTest extends ContentJobs {

    /**
     * A dialog can sit in the activity's fragment manager or in the fragment's child manager, both
     * under the tag fragment_dialog. Each one found is dismissed, and a null fragment skips the
     * child lookup. idle lets the dismissal finish before the next step.
     */
    private static void dismissDialogs(FragmentActivity activity, Fragment fragment) {
        for (DialogFragment dialog : new DialogFragment[]{
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_dialog"),
                fragment != null ? (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("fragment_dialog") : null}) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        idle();
    }

    /**
     * Types the text into the shown input dialog and presses its button.
     */
    private static void answerInputDialog(FragmentActivity activity, String text) {
        // Idling first lets the dialog posted by the preceding click attach, so its input and
        // button exist.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_input)).setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button started, such as the request that checks the code.
        idle();
    }

    @Test
    public void formFlagsMissingRequiredFieldThenSendsCompleteForm() throws Exception {
        MainActivity main = host.launchToMain();
        Section form = section(main, "form");
        Fragment fragment = pick(main, form.getName());
        LinearLayout fields = fragment.requireView().findViewById(R.id.form_container);
        Button send = fragment.requireView().findViewById(R.id.form_send);
        // The form container holds one child view per field of the section.
        assertEquals(form.getFields().size(), fields.getChildCount());
        // The send button is labelled with the section's confirm text.
        assertEquals(form.getConfirm(), send.getText().toString());

        // Sending with the fields still empty must show the required-field error naming Name.
        send.performClick();
        assertTrue(dialogTexts(main).contains(main.getString(R.string.form_error_required, "Name")));
        // The error dialog is closed before the fields are filled in.
        dismissDialogs(main, fragment);

        // Fields in order: title, content, Name, Card number, Message, Topic, Reply by.
        ((EditText) fields.getChildAt(2).findViewById(R.id.form_text_input)).setText("Jana");
        ((EditText) fields.getChildAt(3).findViewById(R.id.form_text_input)).setText("1000001");
        ((EditText) fields.getChildAt(4).findViewById(R.id.form_text_input)).setText("Hello");
        ((Spinner) fields.getChildAt(5).findViewById(R.id.form_select_spinner)).setSelection(2);
        ((CheckBox) ((LinearLayout) fields.getChildAt(6).findViewById(R.id.form_checkbox_items)).getChildAt(0)).setChecked(true);
        // Select position 2 and the first checkbox produce "Topic: Discounts" and "Reply by:
        // Email" in the sent text.
        send.performClick();
        // The send runs on a request thread, so the test waits for the success dialog.
        waitFor(x -> dialogTexts(main).contains(main.getString(R.string.form_success)));

        JsonArray forms = JsonParser.parseString(Files.readString(server.workDir().resolve("forms.json"))).getAsJsonArray();
        // The server appends each received form to forms.json, so this test's form is the last
        // entry.
        JsonObject kept = forms.get(forms.size() - 1).getAsJsonObject();
        assertEquals(form.getId(), kept.get("sectionId").getAsInt());
        // The title and content children add nothing. Each field adds a "name: value" line with a
        // newline, in field order.
        assertEquals("Name: Jana\nCard number: 1000001\nMessage: Hello\nTopic: Discounts\nReply by: Email\n",
                kept.get("formText").getAsString());
        // After a successful send, the form's inputs are cleared.
        assertEquals("", ((EditText) fields.getChildAt(2).findViewById(R.id.form_text_input)).getText().toString());
    }

    @Test
    public void rssListsFeedItemsAndOpensItemInWebView() throws Exception {
        MainActivity main = host.launchToMain();
        Section rss = section(main, "rss");
        RecyclerView list = pick(main, rss.getName()).requireView().findViewById(R.id.rss_list);

        // The feed is downloaded in the background, so the test waits until the list shows the two
        // feed items.
        waitFor(x -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
        // Gives the list a size and lays it out, so the first row has a view holder.
        layOut(list, 4000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("New partners in Brno", ((TextView) row.findViewById(R.id.item_rss_title)).getText().toString());

        row.performClick();
        Intent item = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), item.getComponent().getClassName());
        // The item's link is expected to sit next to the feed, page.html in place of feed.xml, and
        // is passed on in the "url" extra.
        assertEquals(rss.getRssLink().replace("feed.xml", "page.html"), item.getStringExtra("url"));

        // A tap on an ordinary link in the item's page goes on to the WebView, which follows it.
        WebView page = Robolectric.buildActivity(WebViewActivity.class, item).setup().get().findViewById(R.id.webview);
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/next.html"));
        View.OnTouchListener touch = shadowOf(page).getOnTouchListener();
        touch.onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Returning false on the up event leaves the touch to the WebView, which then follows the
        // link itself.
        assertFalse(touch.onTouch(page, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0)));

        // A new view of the section downloads the feed again in place of the items it holds.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Detaching and attaching the fragment destroys and rebuilds its view. commitNow runs each
        // step at once, so the rebuilt list is there to read.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        RecyclerView again = fragment.requireView().findViewById(R.id.rss_list);
        waitFor(x -> again.getVisibility() == View.VISIBLE);
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void scannedOpenImageCodeOpensTheImage() throws Exception {
        // The camera permission is granted before launch, so the QR section starts its scanner
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = host.launchToMain();
        DecoratedBarcodeView scanner = pickSection(main, "qr").requireView().findViewById(R.id.qr_barcode_view);

        // The scanner hands each decoded text to the callback that the fragment set.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        // The field is private to BarcodeView, so reflection reads it to feed a decoded result
        // straight in.
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner.getBarcodeView())).barcodeResult(new BarcodeResult(
                new Result("openImage:images/qr_image.png", null, null, BarcodeFormat.QR_CODE), null));
        // Moving the clock a second lets the delayed work posted by the callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Activity detail = host.runUntil(TIMEOUT, a -> a instanceof ImageDetailActivity);
        assertTrue(detail instanceof ImageDetailActivity);
        // The text after the openImage: prefix is passed on as the "image" extra.
        assertEquals("images/qr_image.png", detail.getIntent().getStringExtra("image"));
        assertNotNull(((ImageView) detail.findViewById(R.id.image_detail_image)).getDrawable());
    }

    @Test
    public void vouchersListAndFutureListRedeemWithWrongThenRightCode() throws Exception {
        MainActivity main = host.launchToMain();
        View view = pickSection(main, "vouchers").requireView();
        ListView current = view.findViewById(R.id.vouchers_list);
        ListView future = view.findViewById(R.id.future_vouchers_list);
        waitFor(x -> current.getAdapter() != null && future.getAdapter() != null);
        // The server data holds two current vouchers and one future one, and the future list's
        // title is shown.
        assertEquals(2, current.getAdapter().getCount());
        assertEquals(1, future.getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.future_vouchers_title).getVisibility());

        // A future voucher opens the voucher screen without its use button, showing a text in its
        // place.
        future.getAdapter().getView(0, null, future).performClick();
        Activity later = host.runUntil(TIMEOUT, a -> a instanceof VoucherActivity);
        assertEquals(View.GONE, later.findViewById(R.id.voucher_use).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.voucher_use_text).getVisibility());
        later.finish();

        // Voucher 1 asks for the shop's confirm code.
        current.getAdapter().getView(0, null, current).performClick();
        // The finished future voucher screen is excluded, so only the newly opened one matches.
        VoucherActivity voucher = (VoucherActivity) host.runUntil(TIMEOUT, a -> a instanceof VoucherActivity && a != later);
        Button use = voucher.findViewById(R.id.voucher_use);
        use.performClick();
        // A wrong confirm code ends in the wrong-code error dialog, which is closed before the
        // retry.
        answerInputDialog(voucher, "0000");
        waitFor(x -> dialogTexts(voucher).contains(voucher.getString(R.string.voucher_error_wrong_confirm_code)));
        dismissDialogs(voucher, null);

        use.performClick();
        // With the right code, the voucher is used.
        answerInputDialog(voucher, "4321");
        waitFor(x -> dialogTexts(voucher).contains(voucher.getString(R.string.voucher_success_message)));
        // The used voucher's id is kept in prefs, and its use button is hidden.
        assertTrue(prefs().getUsedVoucherIds().contains("1"));
        assertEquals(View.GONE, use.getVisibility());
    }

    @Test
    public void discountCardShowsLogoDiscountAndUserIdCode() throws Exception {
        // The login, with user id 1 and discount 10, is stored before launch, so the card shows it
        // from the start.
        prefs().setLoggedIn(TestServer.EMAIL, TestServer.PASSWORD, 1, "Jana Novakova", null, null, null, 10);
        MainActivity main = host.launchToMain();
        View view = pickSection(main, "discountCard").requireView();
        ImageView logo = view.findViewById(R.id.discount_card_image);

        // A stored discount of 10 is shown as -10%.
        assertEquals("-10%", ((TextView) view.findViewById(R.id.discount_card_discount)).getText().toString());

        // Reads the card's QR bitmap pixels and decodes them with ZXing. The code must hold the
        // logged-in user id as text.
        Bitmap code = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.discount_card_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(String.valueOf(prefs().getLoggedInId()), new QRCodeReader().decode(bitmap).getText());
        assertEquals(1, prefs().getLoggedInId());
        // The logo loads in the background, so it is waited for last.
        waitFor(x -> logo.getDrawable() != null);
    }
}
