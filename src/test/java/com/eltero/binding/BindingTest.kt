/*
 * Inflates each data-bound layout against the app theme, sets a model object on its generated
 * binding and checks the text that ends up rendered. Bindings come from the bind helper, from
 * setContentView on a real activity or from DataBindingUtil.inflate. assertShows forces pending
 * bindings to run, then walks the whole view tree collecting every TextView's text. A test
 * therefore passes when each expected string appears anywhere in the layout, whatever its order or
 * view. Only the profile row test reads specific views by id, because there the placement of each
 * value matters.
 */
package com.eltero.binding

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.app.AppCompatActivity
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eltero.camper.R
import com.eltero.items.ContactItem
import com.eltero.items.NavigationItem
import com.eltero.items.ProfileItem
import com.eltero.model.Session
import com.eltero.model.Speaker
import com.eltero.model.Sponsor
import com.eltero.navigation.ProfileItemListAdapter.ContactType
import com.eltero.viewModels.SessionItem
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BindingTest {

  /**
   * Wraps the application in the app theme so inflated layouts resolve their styles against it
   * rather than the bare application context.
   */
  private val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

  /** Inflates a layout and binds it, as the list adapters do. */
  private fun <T : ViewDataBinding> bind(layout: Int): T = DataBindingUtil.bind(inflater.inflate(layout, null, false))!!

  /**
   * Collects text depth first: a TextView, buttons included, yields its own text, a ViewGroup
   * concatenates its children's results in child order, and any other view contributes nothing.
   */
  private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }

  private fun assertShows(binding: ViewDataBinding, vararg expected: String) {
    // Bindings apply variable changes lazily; without this the views would still hold their
    // inflated defaults when read.
    binding.executePendingBindings()
    val shown = texts(binding.root)
    // containsAll ignores order and duplicates; the message prints everything shown, so a failure
    // reveals what was rendered instead.
    assertTrue("$shown", shown.containsAll(expected.toList()))
  }

  @Test
  fun detailShowsTheSession() {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
    // setContentView attaches the layout to a real activity window, unlike bind, which inflates a
    // detached view.
    val binding = DataBindingUtil.setContentView<DetailBinding>(activity, R.layout.activity_session_detail)
    val session = Session().apply {
      title = "Room service"; scheduledRoom = "Salon A"; primaryCategoryDisplayText = "Mobile"; level = "200"
      // The expected date and time strings come from the session's own formatters, so the check
      // does not depend on the machine's time zone or locale.
      scheduledDateTime = Date(0); description = "All about rooms"
      speakers = arrayOf(Speaker().apply { firstName = "Ada"; lastName = "Byron" })
    }
    binding.item = session
    // The raw level 200 must appear as "Level: 200", and the speaker's first and last names joined
    // by a space.
    assertShows(binding, session.getFormattedDate(), session.getFormattedTime(), "Room service", "Salon A", "Mobile", "Level: 200", "Ada Byron", "All about rooms")
  }

  @Test
  fun itemImageTitleShowsTheNavigationItem() {
    val binding = bind<ItemImageTitleBinding>(R.layout.item_social_media)
    binding.item = NavigationItem(R.drawable.icon_social_github, "GitHub", "https://github.com/ada")
    assertShows(binding, "GitHub")
  }

  @Test
  fun profileItemShowsLabelValueAndDescriptionInTheirViews() {
    val binding = bind<ProfileItemBinding>(R.layout.item_profile)
    // Label, value and description each get a distinct string so the assertion can tell which view
    // received which property.
    binding.item = ProfileItem(label = "555-0100", value = "Mobile", description = "Bio", iconId = R.drawable.icon_phone_black, type = ContactType.PHONE)
    binding.executePendingBindings()
    val text = { id: Int -> binding.root.findViewById<TextView>(id)!!.text.toString() }
    // Header must show the label, subhead the value and body the description, in that order.
    assertEquals(listOf("555-0100", "Mobile", "Bio"), listOf(text(R.id.profile_item_header_text), text(R.id.profile_item_subhead_text), text(R.id.profile_item_body_text)))
  }

  @Test
  fun sessionCardShowsTheSessionItem() {
    val binding = bind<SessionCardBinding>(R.layout.fragment_session_list_item)
    // Sets the variable through its numeric id rather than through a typed setter.
    binding.setVariable(2, SessionItem().apply {
      title = "Room service"; room = "Salon A"; topic = "Mobile"; author = "Ada Byron"; level = "Level: 200"; isFavorite = true
    })
    // isFavorite true must switch the favorite control to the remove text, read from resources
    // rather than written out.
    assertShows(binding, "Room service", "Salon A", "Mobile", "Ada Byron", "Level: 200", binding.root.resources.getString(R.string.remove_favorite))
  }

  @Test
  fun speakerShowsTheSpeaker() {
    // DataBindingUtil.inflate is a third way to obtain a binding, alongside bind and
    // setContentView.
    val binding = DataBindingUtil.inflate<SpeakerBinding>(inflater, R.layout.fragment_speaker_detail, null, false)
    binding.speaker = Speaker().apply {
      firstName = "Ada"; lastName = "Byron"; title = "Engineer"; company = "Engines Ltd"
      biographyHtml = "Wrote <b>notes</b>"; website = URL("https://ada.example.org")
    }
    // The HTML biography must be shown without its tags, and the URL website as its string form.
    assertShows(binding, "Ada Byron", "Engineer", "Engines Ltd", "Wrote notes", "https://ada.example.org")
  }

  @Test
  fun sponsorShowsTheSponsor() {
    val binding = bind<SponsorBinding>(R.layout.fragment_sponsor_item)
    // The sponsor is built by Gson from JSON with capitalized keys, so the check also relies on
    // Sponsor's field mapping for those names.
    binding.setVariable(4, Gson().fromJson("""{"Name": "Acme", "Website": "https://acme.example.org"}""", Sponsor::class.java))
    assertShows(binding, "Acme", "https://acme.example.org")
  }

  @Test
  fun userItemShowsTheContact() {
    val binding = bind<UserItemBinding>(R.layout.item_user)
    binding.item = ContactItem().apply { fullName = "Ada Byron"; company = "Engines Ltd" }
    assertShows(binding, "Ada Byron", "Engines Ltd")
  }
}
