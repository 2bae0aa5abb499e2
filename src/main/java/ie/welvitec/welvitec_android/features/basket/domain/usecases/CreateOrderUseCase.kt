/*
 * An empty use-case class, held by BasketViewModel as a private property.
 */
package ie.welvitec.welvitec_android.features.basket.domain.usecases

class CreateOrderUseCase
