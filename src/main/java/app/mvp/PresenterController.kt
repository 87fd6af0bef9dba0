/*
 * Base controller that pairs a presenter with its view. On the first view creation it finds an
 * injector, injects itself and passes the router to the presenter. It then inflates the class's
 * annotated layout and binds and renders the view. Attach and detach forward the view to the
 * presenter, and layout ids are cached per class in a shared map.
 */
package app.mvp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.Injector
import app.base.Layout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Controller.RetainViewMode
import dagger.internal.Preconditions

abstract class PresenterController<P : Presenter<in V>, V : BaseView> : LeakWatchingController() {

  companion object {
    /**
     * One static map shared by every subclass.
     */
    val layoutIds: LinkedHashMap<Class<*>, Int> = LinkedHashMap()
  }

  lateinit var presenter: P
  /**
   * Because views are released on detach, onCreateView can run again, and this flag keeps
   * injection to once.
   */
  var injected: Boolean = false

  init {
    retainViewMode = RetainViewMode.RELEASE_DETACH
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    if (!injected) {
      findInjector().also { injector ->
        injector.controllerInjector().also { controllerInjector ->
          Preconditions.checkNotNull(controllerInjector, "%s.controllerInjector() returned null", injector.javaClass.canonicalName)
          // Injection assigns the lateinit presenter, so it must run before the router is set and
          // the view is bound.
          controllerInjector.inject(this)
          presenter.router = router
          injected = true
        }
      }
    }

    getLayoutId().also { layoutId ->
      inflater.inflate(layoutId, container, false).also { view ->
        (view as V).also {
          it.set(presenter)
          it.render()
        }

        return view
      }
    }
  }

  final override fun onDestroy() {
    presenter.init()
    super.onDestroy()
    refWatcher.watch(presenter)
  }

  final override fun onDestroyView(view: View) {
    (view as BaseView).presenter = null
  }

  final override fun onAttach(view: View) {
    presenter.let {
      it.attachView(view as V)
    }
  }

  final override fun onDetach(view: View) {
    presenter.detachView(view as V)
  }

  // Walks up the parent controllers, then falls back to the activity and its application
  private fun Controller.findInjector(): Injector {
    // The nearest ancestor implementing Injector wins.
    var parent = this.parentController
    while (parent != null) {
      if (parent is Injector) {
        return parent
      }
      parent = parent.parentController
    }

    activity!!.also {
      if (it is Injector) {
        return it
      } else if (it.application is Injector) {
        return it.application as Injector
      }
    }

    // Reached when no ancestor controller, activity or application implements Injector.
    throw IllegalArgumentException(String.format("No injector was found for %s", this.javaClass.canonicalName))
  }

  // Layout ids come from the @Layout annotation and are cached per controller class
  private fun getLayoutId(): Int {
    javaClass.also { c ->
      layoutIds.get(c).also {
        return if (it == null) {
          (c.getAnnotation(Layout::class.java) as Layout).value.also {
            layoutIds.put(c, it)
          }
        } else {
          it
        }
      }
    }
  }
}
