/*
 * Adds four view model definitions to a Koin module that is passed in, with invoke handing the
 * module to the private extension; each get() call resolves a constructor argument by type when an
 * instance is created.
 */
package app.di.modules

import com.vmndmaw.akdjakw.ApiClient
import com.vmndmaw.akdjakw.CityManageViewModel
import com.viewmodel.feedback.FeedbackViewModel
import com.vmndmaw.akdjakw.ServiceRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

object ServiceModule : (Module) -> Unit {
    /**
     * Implementing the function type lets callers apply this object to a module directly.
     */
    override fun invoke(module: Module) {
        module.defineServices()
    }

    // Each definition is a factory that is also flagged as a view model.
    private fun Module.defineServices() {
        viewModel<ApiClient> {
            ApiClient()
        }
        
        viewModel {
            // Koin's get() throws at creation time if no definition matches the requested type.
            ServiceRepository(
                apiClient = get(),
                preferences = get()
            )
        }
        
        viewModel { FeedbackViewModel() }
        viewModel { CityManageViewModel(repository = get(), preferences = get()) }
    }
}
