package enc.dallas.krypto.activation;

import enc.dallas.krypto.promo.PromoEvents;

// Runs the promo event sync off the calling thread.
class ServiceStarter implements Runnable {
    final ActivationUtility activationUtility;

    ServiceStarter(ActivationUtility activationUtility) {
        this.activationUtility = activationUtility;
    }

    @Override
    public void run() {
        // The sync uses the utility's context, so it runs with whatever context the utility was
        // built with.
        new PromoEvents()
                .syncEvents(this.activationUtility.context);
    }

}
