package interaction;

import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfigProvider;
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfigProvider;

/** The application's configuration of the foundation's feedback and rating screens. */
public interface UserInteractionConfig extends FeedbackConfigProvider, RatingConfigProvider {
}
