package sampler;

import com.prisario.mix.samples.SamplerGroup;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import store.SamplerStoreController;

/**
 * Loads the store's sample packs; runs off the main thread as the model of the "loadSamplers" task.
 */
public class SamplerModel implements Callable<ArrayList<SamplerGroup>> {

    @Override
    public ArrayList<SamplerGroup> call() {
        return SamplerStoreController.loadGroups();
    }
}
