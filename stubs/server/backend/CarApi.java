package backend;

/** Backend stand-in paths for the garage, weather, oil prices, violations and self-entered policies. */
public class CarApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
    }
}
