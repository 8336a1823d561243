/*
 * Defines the Dagger component tree Hilt uses for this app: a singleton root with
 * activity-retained and service children, activity and ViewModel components under the retained
 * one, fragment and view components under the activity one, and view-with-fragment components
 * under the fragment one. A parent gains each child by installing a small builder module whose
 * @Binds maps the child's Builder to the matching Hilt builder interface. Scope annotations tie
 * each component's cached objects to one lifetime. The implemented entry-point interfaces let
 * Hilt's managers fetch builders and factories from an existing component instance.
 */
package com.solbenor.android;

import com.solbenor.android.data.network.NetworkModule;
import com.solbenor.android.ui.applock.AppLockViewModel_HiltModules;
import com.solbenor.android.ui.auth.AuthViewModel_HiltModules;
import com.solbenor.android.ui.customer.AccountViewModel_HiltModules;
import com.solbenor.android.ui.customer.CarDetailViewModel_HiltModules;
import com.solbenor.android.ui.customer.CaseDetailViewModel_HiltModules;
import com.solbenor.android.ui.customer.CasesViewModel_HiltModules;
import com.solbenor.android.ui.customer.CatalogueViewModel_HiltModules;
import com.solbenor.android.ui.customer.CompareViewModel_HiltModules;
import com.solbenor.android.ui.customer.EditProfileViewModel_HiltModules;
import com.solbenor.android.ui.customer.EnquiryViewModel_HiltModules;
import com.solbenor.android.ui.customer.GetInsuranceViewModel_HiltModules;
import com.solbenor.android.ui.customer.LeadDetailViewModel_HiltModules;
import com.solbenor.android.ui.customer.PortalListViewModel_HiltModules;
import com.solbenor.android.ui.customer.SellCarPhotosViewModel_HiltModules;
import com.solbenor.android.ui.customer.SellCarViewModel_HiltModules;
import com.solbenor.android.ui.customer.SessionViewModel_HiltModules;
import com.solbenor.android.ui.customer.SettingsViewModel_HiltModules;
import com.solbenor.android.ui.customer.UsedCarDetailViewModel_HiltModules;
import com.solbenor.android.ui.staff.StaffDataViewModel_HiltModules;
import com.solbenor.android.ui.staff.StaffSessionViewModel_HiltModules;
import com.solbenor.android.update.UpdateViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * The private constructor leaves this class as a namespace for the nested components and modules
 * only.
 */
public final class SolbeNorApplication_HiltComponents {
  private SolbeNorApplication_HiltComponents() {
  }

  @Singleton
  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          SolbeNorApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          SolbeNorApplication_HiltComponents.ServiceCBuilderModule.class,
          NetworkModule.class
      }
  )
  public abstract static class SingletonC implements SolbeNorApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Same pattern for services: ServiceC becomes a child of SingletonC, reachable through
   * ServiceComponentBuilder.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Outlives an activity's configuration changes and parents both ActivityC and ViewModelC, so
   * objects scoped here are shared by an activity's successive instances and its ViewModels. Each
   * ViewModel's KeyModule is installed here while its BindsModule goes into ViewModelC; the two
   * lists must name the same ViewModels, as they do now with 21 each.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          AccountViewModel_HiltModules.KeyModule.class,
          AppLockViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          CarDetailViewModel_HiltModules.KeyModule.class,
          CaseDetailViewModel_HiltModules.KeyModule.class,
          CasesViewModel_HiltModules.KeyModule.class,
          CatalogueViewModel_HiltModules.KeyModule.class,
          CompareViewModel_HiltModules.KeyModule.class,
          EditProfileViewModel_HiltModules.KeyModule.class,
          EnquiryViewModel_HiltModules.KeyModule.class,
          GetInsuranceViewModel_HiltModules.KeyModule.class,
          LeadDetailViewModel_HiltModules.KeyModule.class,
          PortalListViewModel_HiltModules.KeyModule.class,
          SellCarPhotosViewModel_HiltModules.KeyModule.class,
          SellCarViewModel_HiltModules.KeyModule.class,
          SessionViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          StaffDataViewModel_HiltModules.KeyModule.class,
          StaffSessionViewModel_HiltModules.KeyModule.class,
          UpdateViewModel_HiltModules.KeyModule.class,
          UsedCarDetailViewModel_HiltModules.KeyModule.class,
          HiltWrapper_SavedStateHandleModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Extending ActivityRetainedComponentBuilder is what lets the @Binds in
    // ActivityRetainedCBuilderModule accept this builder.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Has no modules, so a service resolves everything from bindings inherited from SingletonC.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installed in ActivityRetainedC, so each activity component is built from the retained
   * component and inherits its bindings.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, making ViewModel components siblings of activity
   * components rather than children, so a ViewModel cannot receive activity-scoped objects.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * One per activity instance. Implementing MainActivity_GeneratedInjector makes this component
   * supply injectMainActivity, which sets MainActivity's SessionExpiredBus and I18n fields from
   * bindings at this level or above. Its builder modules make FragmentC and ViewC its children.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AccountViewModel_HiltModules.BindsModule.class,
          AppLockViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          CarDetailViewModel_HiltModules.BindsModule.class,
          CaseDetailViewModel_HiltModules.BindsModule.class,
          CasesViewModel_HiltModules.BindsModule.class,
          CatalogueViewModel_HiltModules.BindsModule.class,
          CompareViewModel_HiltModules.BindsModule.class,
          EditProfileViewModel_HiltModules.BindsModule.class,
          EnquiryViewModel_HiltModules.BindsModule.class,
          GetInsuranceViewModel_HiltModules.BindsModule.class,
          LeadDetailViewModel_HiltModules.BindsModule.class,
          PortalListViewModel_HiltModules.BindsModule.class,
          SellCarPhotosViewModel_HiltModules.BindsModule.class,
          SellCarViewModel_HiltModules.BindsModule.class,
          SessionViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          StaffDataViewModel_HiltModules.BindsModule.class,
          StaffSessionViewModel_HiltModules.BindsModule.class,
          UpdateViewModel_HiltModules.BindsModule.class,
          UsedCarDetailViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installed in ActivityC, making each fragment component a child of its activity's component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * One per fragment; its only module makes ViewWithFragmentC its child, and the entry points let
   * Hilt fetch the default view-model factories and that child's builder from it.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Installed in ActivityC, so plain views hang directly off the activity and cannot see
   * fragment-scoped bindings.
   */
  @Module(
      subcomponents = ViewC.class
  )
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * No modules, so a view resolves everything from ActivityC and its ancestors.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Installed in FragmentC, giving views inside a fragment access to fragment-level bindings.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
