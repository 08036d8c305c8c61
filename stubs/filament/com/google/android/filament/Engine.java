// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

/**
 * Owns what a scene is made of. Entities and component instances are plain numbers here.
 */
public class Engine {
    private final RenderableManager renderableManager = new RenderableManager();
    private final TransformManager transformManager = new TransformManager();
    private boolean valid = true;

    public static Engine create() {
        return new Engine();
    }

    public boolean isValid() {
        return valid;
    }

    public EntityManager getEntityManager() {
        return EntityManager.get();
    }

    public RenderableManager getRenderableManager() {
        return renderableManager;
    }

    public TransformManager getTransformManager() {
        return transformManager;
    }

    public Renderer createRenderer() {
        return new Renderer();
    }

    public Scene createScene() {
        return new Scene();
    }

    public Camera createCamera(int entity) {
        return new Camera(entity);
    }

    public View createView() {
        return new View();
    }

    public SwapChain createSwapChain(Object surface, long flags) {
        return new SwapChain(surface);
    }

    public Fence createFence() {
        return new Fence();
    }

    public void destroyFence(Fence fence) {
    }

    public void destroySwapChain(SwapChain swapChain) {
    }

    public void destroyMaterialInstance(MaterialInstance instance) {
    }

    public void destroyRenderer(Renderer renderer) {
    }

    public void destroyView(View view) {
    }

    public void destroyScene(Scene scene) {
    }

    public void destroyCameraComponent(int entity) {
    }

    public void flushAndWait() {
    }

    public void destroy() {
        valid = false;
    }
}
