package backend;

/** Backend stand-in paths for the user's profile, messages, customer managers, feedback, version and wiki. */
public class UserApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
    }
}
