package option;

/**
 * The option that travels with a task request; the sampler store's load passes 10.
 */
public class TaskOption {
    public final int value;

    public TaskOption(int value) {
        this.value = value;
    }
}
