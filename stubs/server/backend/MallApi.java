package backend;

/** Backend stand-in paths for the mall, coupons, tickets, orders, favourites, ads and activities. */
public class MallApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
    }
}
