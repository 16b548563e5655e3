package backend;

/** Backend stand-in paths for insurance quotes, car models, orders and payment. */
public class InsuranceApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
    }
}
