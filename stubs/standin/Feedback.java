/*
 * Part of the stand-in server (see StandInServer): stands in for the feedback endpoint of
 * api.travel.example (v1/send-feedback) that the About screens' FeedbackRequest posts to
 * (hardware_id, rating, comment). Each feedback received is kept in memory; a feedback without a
 * comment, or with a rating outside 0..5, is refused in the error shape.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Feedback {

    /** One feedback as received. */
    public static final class Received {
        public final String guid = UUID.randomUUID().toString();
        public String hardwareId, comment;
        public int rating;
    }

    private static final List<Received> received = new ArrayList<>();

    private Feedback() {
    }

    static void register(StandInServer server) {
        server.on("api.travel.example/v1/send-feedback", Feedback::send);
    }

    /** The feedbacks received so far, oldest first. */
    public static synchronized List<Received> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    private static synchronized JsonElement send(Map<String, String> form) throws StandInServer.ApiError {
        String comment = form.get("comment");
        if (comment == null || comment.trim().isEmpty())
            throw new StandInServer.ApiError(400, "Please write your feedback.");
        int rating;
        try {
            rating = Integer.parseInt(form.get("rating"));
        } catch (NumberFormatException e) {
            rating = -1;
        }
        if (rating < 0 || rating > 5)
            throw new StandInServer.ApiError(400, "The rating must be from 0 to 5 stars.");

        Received feedback = new Received();
        feedback.hardwareId = form.get("hardware_id");
        feedback.comment = comment;
        feedback.rating = rating;
        received.add(feedback);

        JsonObject answer = new JsonObject();
        answer.addProperty("guid", feedback.guid);
        answer.addProperty("rating", rating);
        answer.addProperty("comment", comment);
        return answer;
    }
}
