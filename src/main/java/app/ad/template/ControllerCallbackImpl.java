package app.ad.template;

/**
 * Controller callback passed to the web view and its JS bridge; keeps a reference to its
 * controller.
 */
public final class ControllerCallbackImpl implements TemplateUIController.ControllerCallback {
    private TemplateUIController controller;

    public ControllerCallbackImpl(TemplateUIController controller) {
        this.controller = controller;
    }
}
