/*
 * Robolectric tests of three helpers in this package. parse wraps a fake Retrofit error response
 * in an HttpException and passes it to ErrorUtils.parseError. The other tests check where UtilText
 * puts its spans on a TextView, and follow the MediaPlayer that UtilMultimedia creates until it is
 * released.
 */
package com.dalvinor.datingly.utils;

import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.remote.responses.MessageResponse;
import com.dalvinor.datingly.data.remote.services.user.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MessageResponse parse(int status, String contentType, String body) {
        UserService.getClient();
        // Response.error rejects a status below 400, so only error statuses can be passed here.
        return ErrorUtils.parseError(new HttpException(Response.error(status,
                ResponseBody.create(MediaType.parse(contentType), body))), app);
    }

    @Test
    public void anErrorBodyThatIsEmptyOrNotJsonIsAServerError() {
        // A 502 carrying an HTML page and a 503 declared as JSON but with an empty body must both
        // give the same code and message.
        for (MessageResponse error : new MessageResponse[]{
                parse(502, "text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>"),
                parse(503, "application/json", "")}) {
            assertEquals(ErrorUtils.ErrorCodes.INTERNAL_SERVER_ERROR, error.getCode());
            assertEquals(app.getString(R.string.error_internal_server_error), error.getDetail());
        }
    }

    @Test
    public void boldingLeavesAKeyThatTheTextLacksPlain() {
        TextView view = new TextView(app);
        view.setText("Liked by Ann and 2 others");

        // In "Liked by Ann and 2 others", "Bob" is absent and "2 others" starts at index 17 (9 for
        // "Liked by ", 3 for "Ann", 5 for " and "), so exactly one StyleSpan is expected, at 17.
        UtilText.passToBold(view, "Bob", "2 others");
        Spanned bold = (Spanned) view.getText();
        assertEquals(1, bold.getSpans(0, bold.length(), StyleSpan.class).length);
        assertEquals(17, bold.getSpanStart(bold.getSpans(0, bold.length(), StyleSpan.class)[0]));

        // A key that the text lacks, given alone, must add no ClickableSpan.
        UtilText.passToBold_clickable(view, "Bob");
        assertEquals(0, ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class).length);

        UtilText.passToBold_clickable(view, "Bob", "Ann", null, null);
        Spanned links = (Spanned) view.getText();
        ClickableSpan[] clickable = links.getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(1, clickable.length);
        // "Ann" follows the 9 characters of "Liked by ", so its link starts at 9.
        assertEquals(9, links.getSpanStart(clickable[0]));
    }

    @Test
    public void theNotificationSoundReleasesItsPlayerWhenItEnds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Robolectric's player shadow needs media info registered for a data source before that
        // source can be used; this gives the sound a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.fireworks),
                new ShadowMediaPlayer.MediaInfo(500, 0));

        UtilMultimedia.addSoundNotification(app);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Advancing the main looper by 1 s, past the 500 ms duration, delivers completion; END is
        // the shadow's state once the player has been released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
