package backend;

/** Backend stand-in paths for the expense book, reports, memos and footprints. */
public class RecordApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
    }
}
