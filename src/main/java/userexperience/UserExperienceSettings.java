package userexperience;

/**
 * The user's interface settings that the foundation screens read.
 */
public interface UserExperienceSettings {
}
