package si.garleno.mobospos.SupportClasses;

// Target class of the error notification's pending intent
public class AutomaticSenderNotificationDetails {

}
