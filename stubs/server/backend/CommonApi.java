package backend;

/** Backend stand-in paths for sms codes, login and the city lists. */
public class CommonApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
    }
}
