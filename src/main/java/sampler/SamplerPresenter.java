package sampler;

/**
 * The presenter that travels with the "loadSamplers" task request; the result itself goes to the
 * request's callback.
 */
public class SamplerPresenter {
}
