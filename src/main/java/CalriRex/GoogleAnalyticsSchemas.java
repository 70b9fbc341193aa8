/*
 * Holds a fixed, in-memory registry of RSBScript texts that describe Google Analytics tables and
 * stored procedures, and hands them out by name. A static initializer builds one inner
 * name-to-script table, files it in a class-wide map under the upper-cased service key
 * GOOGLEANALYTICS, and fills it when the class is initialized. Callers get an instance from
 * getDefault or forService. That instance points at the inner table for a known service, or at an
 * empty table for an unknown one. getSchema, hasSchema and getSchemaNames then read from that
 * table. Name lookups upper-case their argument, so matching ignores case, but a name must include
 * its .RSD or .RSB suffix.
 */
package CalriRex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Instances come only from forService, because the constructor is private. Each instance carries a
 * single table of upper-cased schema names mapped to whole script texts. For a recognised service,
 * that table is the very object stored in the class-wide map, not a copy, so every instance for
 * the same service reads the same entries. For an unrecognised service, it is a fresh empty table
 * from the field initializer. The class exposes read-only lookups over that table: one script by
 * name, a yes/no existence check, and the full list of stored names.
 */
public class GoogleAnalyticsSchemas {
  /**
   * Maps an upper-cased service name to that service's name-to-script table. Only the static
   * initializer writes to it, adding the single key GOOGLEANALYTICS. Only forService reads it, and
   * it hands the stored inner table itself to the instance it builds. Keys must be upper case,
   * because forService upper-cases its argument before calling containsKey; a key stored in mixed
   * case here could never be matched. Hashtable's methods are synchronized, so concurrent
   * forService calls can read this map without extra locking.
   */
  private static Hashtable<String, Hashtable<String, String>> services = new Hashtable<String, Hashtable<String, String>>();

  static {
    // Creates the one inner table for the GoogleAnalytics service. This local variable has the
    // same name as the instance field declared further down, but inside this static block it
    // refers only to this new object. Every put call below fills this object, and none of them
    // touches any instance's field.
    Hashtable<String, String> schemas = new Hashtable<String, String>();
    // Registers the inner table before any entry is added. That order works because the map keeps
    // a reference to the table, not a snapshot, so entries put afterwards are also visible through
    // services. The key is produced by the same no-argument toUpperCase that forService applies,
    // so getDefault's "GoogleAnalytics" becomes GOOGLEANALYTICS on both sides and the lookup
    // succeeds.
    services.put("GoogleAnalytics".toUpperCase(), schemas);

    // Accounts is a Management-service table. The text is one RSBScript document split across
    // string literals, and Java joins these constant pieces at compile time. No piece contains a
    // line break, so the stored value is a single long line. The info block declares eight
    // read-only columns, with Id marked as the key and every column set to other:filterable false,
    // plus a Rows@Next pseudo input for paging. GET sets operation to googleanalyticsAccountsList,
    // calls googleanalyticsadoGetAnalyticsData and pushes its gaout output. POST, MERGE and DELETE
    // each throw code 500 with the text Not implemented.
    schemas.put("ACCOUNTS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"Accounts\"" +
       "    desc=\"Lists all Accounts to which the user has access.\">" +
       "        <!-- Column definitions -->" +
       "    <attr  name=\"Id\"                        xs:type=\"string\"    readonly=\"true\"    key=\"true\"         other:filterable=\"false\"  desc=\"Account Id.\" />" +
       "    <attr  name=\"Kind\"                      xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Resource type for Analytics account.\" />" +
       "    <attr  name=\"SelfLink\"                  xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Link for this account.\" />" +
       "    <attr  name=\"Name\"                      xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Account name.\" />" +
       "    <attr  name=\"Permissions\"               xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"All the permissions that the user has for this account. These include any implied permissions.\" />" +
       "    <attr  name=\"Created\"                   xs:type=\"datetime\"  readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Time the account was created.\" />" +
       "    <attr  name=\"Updated\"                   xs:type=\"datetime\"  readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Time the account was last modified.\" />" +
       "    <attr  name=\"ChildLink\"                 xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Child link for an account entry. Points to the list of Web properties for this account.\" />" +
       "        <!-- Pseudo Column definitions -->" +
       "    <input name=\"Rows@Next\"                 desc=\"Identifier for the next page of results. Do not set this value manually.\" />" +
       "  </rsb:info>" +
       "    <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Management\" />" +
       "  <!-- Operation definitions -->" +
       "  <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsAccountsList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "    <rsb:script method=\"POST\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "    <rsb:script method=\"MERGE\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "    <rsb:script method=\"DELETE\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // AdSense is a Reporting-service table. It has seven dimension columns, marked other:dimension
    // True: the Date, Year, Month, Week, Day and Hour time fields, plus Campaign, which alone also
    // carries other:defaultdimension. Its eight metric columns are marked other:dimension False,
    // and all of them carry other:defaultmetric. StartDate, EndDate, Dimensions and Metrics are
    // flagged other:internalcolumn. Rows@Next and Segments are pseudo inputs. Only a GET script is
    // defined: it sets operation to googleanalyticsReportingList and calls the same
    // googleanalyticsadoGetAnalyticsData operation as the Management tables. The column list is
    // therefore the main thing that separates this table from the other Reporting entries.
    schemas.put("ADSENSE.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"AdSense\"" +
       "    desc=\"Retrieves AdSense data.\">" +
       "        <!-- Column definitions -->" +
       "    <attr  name=\"Date\"                    xs:type=\"date\"     readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                    xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                   xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The month of the session. An integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                    xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The week of the session. A number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                     xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The day of the month. A number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                    xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='An hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"Campaign\"                xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc='When using manual campaign tracking, this value is the value of the utm_campaign campaign tracking parameter. When using AdWords autotagging, this value is the name(s) of the online ad campaign that you use for your property. Otherwise, this value is the following: not set.' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    " +
       "    <attr  name=\"Sessions\"                xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='Counts the total number of sessions.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Users\"                   xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='Total number of users to your property for the requested time period.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"OrganicSearches\"         xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The number of organic searches that happened within a session. This metric is search-engine agnostic.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"GoalValueAll\"            xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The total numeric value for all goals defined for your profile.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"TransactionRevenue\"      xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The total sale revenue provided in the transaction, excluding shipping and tax.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AdsenseRevenue\"          xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The total revenue from AdSense ads.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AdsenseAdsClicks\"        xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The number of times AdSense ads on your site were clicked.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AdsensePageImpressions\"  xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The number of page views during which an AdSense ad was displayed. A page impression can have multiple ad units.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    " +
       "    <attr  name=\"StartDate\"           xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"             xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Dimensions\"          xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Metrics\"             xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.\" other:internalcolumn=\"true\" />" +
       "                                      <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "      </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // AdWords is a Reporting-service table and follows the same layout as the AdSense entry, with
    // a wider column set. It has fifteen dimension columns: the six time fields, then Language,
    // Country, City, Browser, OperatingSystem, DeviceCategory, Campaign, AdGroup and Keyword.
    // Campaign is the only default dimension. The first nine metrics, from Sessions through
    // Margin, are marked other:defaultmetric. The following ten, from PercentNewSessions to
    // TransactionRevenuePerSession, carry no default marker. The internal columns, the Rows@Next
    // and Segments inputs, and the single GET script that runs googleanalyticsReportingList are
    // the same as in the other Reporting entries.
    schemas.put("ADWORDS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"AdWords\"" +
       "    desc=\"Retrieves AdWords data.\">" +
       "        <!-- Column definitions -->" +
       "        <attr  name=\"Date\"                    xs:type=\"date\"    readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                   xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The month of the session. An integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The week of the session. A number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                     xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The day of the month. A number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='An hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"Language\"                xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The language provided by the HTTP Request for the browser. Values are given as an ISO-639 code.' other:dimension=\"True\" />" +
       "    <attr  name=\"Country\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The country of users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"City\"                    xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The cities of property users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"Browser\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The names of browsers used by users to your website. For example, Internet Explorer or Firefox.' other:dimension=\"True\" />" +
       "    <attr  name=\"OperatingSystem\"         xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The operating system used by your users. For example, Windows, Linux , Macintosh, iPhone, iPod.' other:dimension=\"True\" />" +
       "    <attr  name=\"DeviceCategory\"          xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The type of device: desktop, tablet, or mobile.' other:dimension=\"True\" />" +
       "    <attr  name=\"Campaign\"                xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='When using manual campaign tracking, this value is the value of the utm_campaign campaign tracking parameter. When using AdWords autotagging, this value is the name(s) of the online ad campaign that you use for your property. Otherwise, this value is: not set.' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    <attr  name=\"AdGroup\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The name of your AdWords ad group.' other:dimension=\"True\" />" +
       "    <attr  name=\"Keyword\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='When using manual campaign tracking, this value is the value of the utm_term campaign tracking parameter; i.e., the keywords used by users to reach your property when using AdWords autotagging or if a user used organic search to reach your property. Otherwise this value is: not set.' other:dimension=\"True\" />" +
       "    " +
       "    <attr  name=\"Sessions\"                xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='Counts the total number of sessions.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Impressions\"             xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='Total number of campaign impressions.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AdClicks\"                xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The total number of times users have clicked on an ad to reach your property.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AdCost\"                  xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='Derived cost for the advertising campaign. The currency for this value is based on the currency that you set in your AdWords account.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"CTR\"                     xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='Click-through rate for your ad. This is equal to the number of clicks divided by the number of impressions for your ad (e.g., how many times users clicked on one of your ads where that ad appeared).' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"CPC\"                     xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='Cost to advertiser per click.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"RPC\"                     xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='RPC, or revenue-per-click, is the average revenue from e-commerce sales and/or goal value you received for each click on one of your search ads.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"ROI\"                     xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='Returns on Investment is overall transaction profit divided by derived advertising cost.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Margin\"                  xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The overall transaction profit margin.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    " +
       "    <attr  name=\"PercentNewSessions\"      xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The percentage of sessions by people who had never visited your property before.' other:dimension=\"False\" />" +
       "    <attr  name=\"NewUsers\"                xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The number of users whose visit to your property was marked as a first-time session.' other:dimension=\"False\" />" +
       "    <attr  name=\"BounceRate\"              xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The percentage of single-page session.' other:dimension=\"False\" />" +
       "    <attr  name=\"PageviewsPerSession\"     xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The average number of pages viewed during a session on your property.' other:dimension=\"False\" />" +
       "    <attr  name=\"AvgSessionDuration\"      xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The average duration of user sessions represented in total seconds.' other:dimension=\"False\" />" +
       "    <attr  name=\"GoalConversionRateAll\"   xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The percentage of sessions that resulted in a conversion to at least one of your goals.' other:dimension=\"False\" />" +
       "    <attr  name=\"Transactions\"            xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The total number of transactions.' other:dimension=\"False\" />" +
       "    <attr  name=\"RevenuePerTransaction\"   xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The average revenue for an e-commerce transaction.' other:dimension=\"False\" />" +
       "    <attr  name=\"TransactionRevenue\"      xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The total sale revenue provided in the transaction, excluding shipping and tax.' other:dimension=\"False\" />" +
       "    <attr  name=\"TransactionRevenuePerSession\"  xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='Average transaction revenue for a session on your property.' other:dimension=\"False\" />" +
       "    " +
       "    <attr  name=\"StartDate\"               xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Dimensions\"              xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Metrics\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.\" other:internalcolumn=\"true\" />" +
       "                                                                        <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "  </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // Ecommerce is a Reporting-service table. Its eleven dimensions are the six time fields plus
    // Country, City, ProductName, ProductSku and ProductCategory. In this entry, no column carries
    // other:defaultdimension. All ten metrics, from Sessions through ItemRevenue, are marked
    // other:defaultmetric, and they mix integer counts such as Transactions and ItemQuantity with
    // double amounts such as TransactionTax and ItemRevenue. StartDate, EndDate, Dimensions and
    // Metrics are internal columns, and Rows@Next and Segments are pseudo inputs. GET sets
    // operation to googleanalyticsReportingList and calls googleanalyticsadoGetAnalyticsData,
    // pushing gaout.
    schemas.put("ECOMMERCE.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"Ecommerce\"" +
       "    desc=\"Retrieves Ecommerce data.\">" +
       "       <!-- Column definitions -->" +
       "        <attr  name=\"Date\"                    xs:type=\"date\"    readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                   xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The month of the session. An integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The week of the session. A number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                     xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The day of the month. A number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='An hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"Country\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The country of users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"City\"                    xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The cities of property users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"ProductName\"             xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The product name for purchased items, as supplied by your e-commerce tracking application.' other:dimension=\"True\" />" +
       "    <attr  name=\"ProductSku\"              xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The product SKUs for purchased items, as you have defined them in your e-commerce tracking application.' other:dimension=\"True\" />" +
       "    <attr  name=\"ProductCategory\"         xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='Any product variations (e.g., size or color) for purchased items, as supplied by your e-commerce application.' other:dimension=\"True\" />" +
       "    " +
       "    <attr  name=\"Sessions\"                xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='Counts the total number of sessions.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Users\"                   xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='Total number of users to your property for the requested time period.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Transactions\"            xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The total number of transactions.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"TransactionRevenue\"      xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The total sale revenue provided in the transaction, excluding shipping and tax.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"TransactionShipping\"     xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The total cost of shipping.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"TransactionTax\"          xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The total amount of tax.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"RevenuePerTransaction\"   xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The average revenue for an e-commerce transaction.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"UniquePurchases\"         xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The number of product sets purchased.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"ItemQuantity\"            xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The total number of items purchased.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"ItemRevenue\"             xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The total revenue from purchased product items on your property.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    " +
       "    <attr  name=\"StartDate\"               xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Dimensions\"              xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Metrics\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.\" other:internalcolumn=\"true\" />" +
       "                                  <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "  </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // Events is a Reporting-service table. Its dimensions are the six time fields plus
    // EventCategory, EventAction and EventLabel, and EventCategory is the default dimension. All
    // six metrics, from TotalEvents through EventsPerSessionWithEvent, are marked
    // other:defaultmetric. This entry's layout differs from its siblings in two ways. Only
    // StartDate and EndDate are internal columns. Dimensions appears as an input in the
    // pseudo-column section, with a description that omits "in addition to the columns defined in
    // the schema", and there is no Metrics entry. Its GET script is the same
    // googleanalyticsReportingList call used by the other Reporting tables.
    schemas.put("EVENTS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"Events\"" +
       "    desc=\"Retrieves Event data.\">" +
       "        <!-- Column definitions -->" +
       "        <attr  name=\"Date\"                        xs:type=\"date\"     readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                        xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                       xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The month of the session. A two digit integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                        xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The week of the session. A two-digit number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                         xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The day of the month. A two-digit number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                        xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='A two-digit hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"EventCategory\"               xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc='The category of the event.' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    <attr  name=\"EventAction\"                 xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc='The action of the event.' other:dimension=\"True\" />" +
       "    <attr  name=\"EventLabel\"                  xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc='The label of the event.' other:dimension=\"True\"  />" +
       "    " +
       "    <attr  name=\"TotalEvents\"                 xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total number of events for the profile, across all categories.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"UniqueEvents\"                xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total number of unique events for the profile, across all categories.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"EventValue\"                  xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total value of events for the profile.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"SessionsWithEvent\"           xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total number of sessions with events.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgEventValue\"               xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average value of an event.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"EventsPerSessionWithEvent\"   xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average number of events per session with event.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    " +
       "    <attr  name=\"StartDate\"               xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "                                            <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "    <input name=\"Dimensions\"          desc=\"A comma-separated list of dimensions to retrieve. Set to empty string to retrieve no dimensions.\" />" +
       "  </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // GoalCompletions is a Reporting-service table. Its dimensions are the six time fields plus
    // GoalCompletionLocation, which is the default dimension. Seven goal metrics follow, from
    // GoalStartsAll through GoalAbandonRateAll, and all of them carry other:defaultmetric. Counts
    // such as GoalStartsAll are typed integer, while values and rates such as GoalValueAll and
    // GoalAbandonRateAll are typed double. The four internal columns, the Rows@Next and Segments
    // inputs, and the GET script that sets operation to googleanalyticsReportingList match the
    // layout of the AdSense entry.
    schemas.put("GOALCOMPLETIONS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"GoalCompletions\"" +
       "    desc=\"Retrieves Goal Completion data.\">" +
       "       <!-- Column definitions -->" +
       "        <attr  name=\"Date\"                    xs:type=\"date\"    readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                   xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The month of the session. An integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The week of the session. A number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                     xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The day of the month. A number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='An hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"GoalCompletionLocation\"  xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The page path or screen name that matched any destination-type goal completion.' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    " +
       "    <attr  name=\"GoalStartsAll\"           xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The total number of starts for all goals defined for your profile.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"GoalCompletionsAll\"      xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The total number of completions for all goals defined for your profile.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"GoalValueAll\"            xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The total numeric value for all goals defined for your profile.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"GoalValuePerSession\"     xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The average goal value of a session on your property.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"GoalConversionRateAll\"   xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The percentage of sessions that resulted in a conversion to at least one of your goals.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"GoalAbandonsAll\"         xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The overall number of times users started goals without actually completing them.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"GoalAbandonRateAll\"      xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The rate at which goals were abandoned.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    " +
       "    <attr  name=\"StartDate\"               xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Dimensions\"              xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Metrics\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.\" other:internalcolumn=\"true\" />" +
       "                  <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "  </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // Profiles is a Management-service table. It declares twenty-one read-only columns, with Id as
    // the key. Only AccountId and WebPropertyId are marked other:filterable true, and every other
    // column is false. eCommerceTracking is typed boolean, and Created and Updated are typed
    // datetime. Going by the column descriptions, AccountId and WebPropertyId tie each profile to
    // rows of the Accounts and WebProperties tables, and ParentLink and ChildLink point up to the
    // web property and down to goals. GET sets operation to googleanalyticsProfilesList. POST,
    // MERGE and DELETE each throw code 500 with the text Not implemented.
    schemas.put("PROFILES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"Profiles\"" +
       "    desc=\"Lists all Profiles to which the user has access.\">" +
       "        <!-- Column definitions -->" +
       "    <attr  name=\"Id\"                           xs:type=\"string\"    readonly=\"true\"    key=\"true\"        other:filterable=\"false\"  desc=\"Profile Id.\" />" +
       "    <attr  name=\"Kind\"                         xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Resource type for Analytics profile.\" />" +
       "    <attr  name=\"SelfLink\"                     xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Link for this profile.\" />" +
       "    <attr  name=\"AccountId\"                    xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"true\"   desc=\"Account Id to which this profile belongs.\" />" +
       "    <attr  name=\"WebPropertyId\"                xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"true\"   desc=\"Web property Id of the form UA-XXXXX-YY to which this profile belongs.\" />" +
       "    <attr  name=\"InternalWebPropertyId\"        xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Internal Id for the Web property to which this profile belongs.\" />" +
       "    <attr  name=\"Name\"                         xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Name of this profile.\" />" +
       "    <attr  name=\"Currency\"                     xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"The currency type associated with this profile.\" />" +
       "    <attr  name=\"Timezone\"                     xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Time zone for which this profile has been configured.\" />" +
       "    <attr  name=\"WebsiteURL\"                   xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Website URL for this profile.\" />" +
       "    <attr  name=\"DefaultPage\"                  xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Default page for this profile.\" />" +
       "    <attr  name=\"ExcludeQueryParameters\"       xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"The query parameters that are excluded from this profile.\" />" +
       "    <attr  name=\"SiteSearchQueryParameters\"    xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"The site search query parameters for this profile.\" />" +
       "    <attr  name=\"SiteSearchCategoryParameters\" xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Site search category parameters for this profile.\" />" +
       "    <attr  name=\"Type\"                         xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Profile type.\" />" +
       "    <attr  name=\"Permissions\"                  xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"All the permissions that the user has for this profile. These include any implied permissions.\" />" +
       "    <attr  name=\"Created\"                      xs:type=\"datetime\"  readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Time this profile was created.\" />" +
       "    <attr  name=\"Updated\"                      xs:type=\"datetime\"  readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Time this profile was last modified.\" />" +
       "    <attr  name=\"eCommerceTracking\"            xs:type=\"boolean\"   readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Indicates whether e-commerce tracking is enabled for this profile.\" />" +
       "    <attr  name=\"ParentLink\"                   xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Parent link for this profile. Points to the Web property to which this profile belongs.\" />" +
       "    <attr  name=\"ChildLink\"                    xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Child link for this profile. Points to the list of goals for this profile.\" />" +
       "    <!-- Pseudo Column definitions -->" +
       "    <input name=\"Rows@Next\"                 desc=\"Identifier for the next page of results. Do not set this value manually.\" />" +
       "  </rsb:info>" +
       "    <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Management\" />" +
       "    <!-- Operation definitions -->" +
       "  <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsProfilesList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" out=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "    <rsb:script method=\"POST\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "    <rsb:script method=\"MERGE\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "    <rsb:script method=\"DELETE\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "  </rsb:script>");
     // Segments is a Management-service table. It has nine read-only columns, with Id as the key,
     // and every column is marked other:filterable false. The SegmentID column is described as the
     // value usable with a segment parameter. This matches the Segments pseudo input of the
     // Reporting tables, whose description accepts either a SegmentId or a custom segment. A
     // Rows@Next input handles paging. GET sets operation to googleanalyticsSegmentsList and calls
     // googleanalyticsadoGetAnalyticsData, pushing gaout. POST, MERGE and DELETE each throw code
     // 500 with the text Not implemented.
     schemas.put("SEGMENTS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"Segments\"" +
       "    desc=\"Lists all Segments to which the user has access.\">" +
       "        <!-- Column definitions -->" +
       "    <attr  name=\"Id\"                        xs:type=\"string\"    readonly=\"true\"    key=\"true\"         other:filterable=\"false\"  desc=\"Segment Id.\" />" +
       "    <attr  name=\"Kind\"                      xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Resource type for Analytics segment.\" />" +
       "    <attr  name=\"SelfLink\"                  xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Link for this segment.\" />" +
       "    <attr  name=\"SegmentID\"                 xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Segment Id. Can be used with the segment parameter in Data Feed.\" />" +
       "    <attr  name=\"Name\"                      xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Segment name.\" />" +
       "    <attr  name=\"Definition\"                xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Segment definition.\" />" +
       "    <attr  name=\"Type\"                      xs:type=\"string\"    readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Type for a segment. Possible values are BUILT_IN or CUSTOM.\" />" +
       "    <attr  name=\"Created\"                   xs:type=\"datetime\"  readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Time the segment was created.\" />" +
       "    <attr  name=\"Updated\"                   xs:type=\"datetime\"  readonly=\"true\"    required=\"false\"   other:filterable=\"false\"  desc=\"Time the segment was last modified.\" />" +
       "    <!-- Pseudo Column definitions -->" +
       "    <input name=\"Rows@Next\"                 desc=\"Identifier for the next page of results. Do not set this value manually.\" />" +
       "  </rsb:info>" +
       "    <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Management\" />" +
       "  <!-- Operation definitions -->" +
       "  <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsSegmentsList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "    <rsb:script method=\"POST\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "    <rsb:script method=\"MERGE\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "    <rsb:script method=\"DELETE\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // SiteContent is a Reporting-service table. Its dimensions are the six time fields plus
    // Country, City, Browser, PagePath and PageTitle. PagePath is the only default dimension. All
    // ten metrics, from PageViews through ExitRate, carry other:defaultmetric, and they mix
    // integer counts such as Entrances and Exits with double averages and rates. The PageValue
    // description defines that metric in terms of TransactionRevenue and GoalValueAll from the
    // Ecommerce table, divided by UniquePageviews. Internal columns, pseudo inputs and the
    // googleanalyticsReportingList GET script match the other Reporting entries.
    schemas.put("SITECONTENT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"SiteContent\"" +
       "    desc=\"Retrieves internal Site Content data.\">" +
       "        <!-- Column definitions -->" +
       "        <attr  name=\"Date\"                    xs:type=\"date\"    readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                   xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The month of the session. An integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The week of the session. A number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                     xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The day of the month. A number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='An hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"Country\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The country of users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"City\"                    xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The cities of property users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"Browser\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The names of browsers used by users to your website. For example, Internet Explorer or Firefox.' other:dimension=\"True\" />" +
       "    <attr  name=\"PagePath\"                xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='A page on your website specified by path and/or query parameters. Use in conjunction with host name to get the full URL of the page.' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    <attr  name=\"PageTitle\"               xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc='The title of a page. Keep in mind that multiple pages might have the same PageTitle.' other:dimension=\"True\" />" +
       "    " +
       "    <attr  name=\"PageViews\"               xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total number of page views for your property.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"UniquePageviews\"         xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The number of different (unique) pages within a session. This takes into both the PagePath and PageTitle to determine uniqueness.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgTimeOnPage\"           xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average amount of time users spent viewing this page or a set of pages.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Entrances\"               xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The number of entrances to your property, measured as the first page view in a session. Typically used with LandingPagePath.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"BounceRate\"              xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The percentage of single-page sessions.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"EntranceRate\"            xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The percentage of page views in which this page was the entrance.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Exits\"                   xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The number of exits from your property.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"PageValue\"               xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average value of this page or set of pages. Page Value is the sum of TransactionRevenue and GoalValueAll, columns in the Ecommerce table, divided by UniquePageviews (for the page or set of pages).' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"TimeOnPage\"              xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='How long a user spent on a particular page in seconds. Calculated by subtracting the initial view time for a particular page from the initial view time for a subsequent page. Thus, this metric does not apply to exit pages for your property.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "     " +
       "    <attr  name=\"ExitRate\"                xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The percentage of exits from your property that occurred out of the total page views.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    " +
       "    <attr  name=\"StartDate\"               xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"                 xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Dimensions\"              xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Metrics\"                 xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.\" other:internalcolumn=\"true\" />" +
       "                              <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "  </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // SiteSearch is a Reporting-service table. Its dimensions are the six time fields plus
    // SearchKeyword, which is the default dimension, and SearchCategory and SearchStartPage.
    // Thirteen metrics follow. Nine of them carry other:defaultmetric. SearchExitRate,
    // SearchRefinements, AvgSearchDuration and SearchDepth carry none. The internal StartDate,
    // EndDate, Dimensions and Metrics columns, the Rows@Next and Segments inputs, and the single
    // GET script that sets operation to googleanalyticsReportingList follow the same layout as the
    // other Reporting entries.
    schemas.put("SITESEARCH.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"SiteSearch\"" +
       "    desc=\"Retrieves internal Site Search data.\">" +
       "        <!-- Column definitions -->" +
       "        <attr  name=\"Date\"                       xs:type=\"date\"    readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                       xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                      xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The month of the session. An integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                       xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The week of the session. A number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                        xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The day of the month. A number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                       xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='An hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"SearchKeyword\"              xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc='Search terms used by users within your property.' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    <attr  name=\"SearchCategory\"             xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc='The categories used for the internal search if you have this enabled for your profile. For example, product categories, such as electronics, furniture, or clothing.' other:dimension=\"True\" />" +
       "    <attr  name=\"SearchStartPage\"            xs:type=\"string\"   readonly=\"true\"    required=\"false\"  desc='A page where the user initiated an internal search on your property.' other:dimension=\"True\" />" +
       "    " +
       "    <attr  name=\"SearchSessions\"             xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total number of sessions that included an internal search.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"PercentSessionsWithSearch\"  xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The percentage of sessions with search.' other:dimension=\"False\" other:defaultmetric=\"True\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"SearchUniques\"              xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total number of unique keywords from internal searches within a session.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"SearchResultViews\"          xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The number of times a search result page was viewed after performing a search.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgSearchResultViews\"       xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average number of times people viewed a search results page after performing a search.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "     " +
       "    <attr  name=\"SearchExits\"                xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The number of exits on your site that occurred following a search result from your internal search feature.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"SearchExitRate\"             xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The percentage of searches that resulted in an immediate exit from your property.' other:dimension=\"False\" />" +
       "    <attr  name=\"SearchRefinements\"          xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total number of times a refinement (transition) occurs between internal search keywords within a session.' other:dimension=\"False\" />" +
       "    <attr  name=\"PercentSearchRefinements\"   xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The percentage of number of times a refinement (i.e., transition) occurs between internal search keywords within a session.' other:dimension=\"False\" other:defaultmetric=\"True\"  />" +
       "    <attr  name=\"SearchDuration\"             xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The session duration on your property where a use of your internal search feature occurred.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgSearchDuration\"          xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average amount of time people spent on your property after searching.' other:dimension=\"False\" />" +
       "    <attr  name=\"SearchDepth\"                xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The average number of subsequent page views made on your property after a use of your internal search feature.' other:dimension=\"False\" />" +
       "    <attr  name=\"AvgSearchDepth\"             xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average number of pages people viewed after performing a search on your property.' other:dimension=\"False\" other:defaultmetric=\"True\"/>" +
       "    " +
       "    <attr  name=\"StartDate\"                  xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"                    xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Dimensions\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Metrics\"                    xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.\" other:internalcolumn=\"true\" />" +
       "                                  <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "  </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // SiteSpeed is a Reporting-service table. Its dimensions are the six time fields plus Country,
    // City, Browser, DeviceCategory, PagePath and PageTitle, and Browser is the default dimension.
    // Only the six Avg timing metrics measured in seconds are default metrics. The millisecond
    // totals, the sample counts and the DOM timing metrics are not. Most descriptions use single
    // quotes. The DomContentLoadedTime description switches to escaped double quotes because its
    // text contains an apostrophe, which would otherwise end a single-quoted attribute. GET runs
    // the shared googleanalyticsReportingList call.
    schemas.put("SITESPEED.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"SiteSpeed\"" +
       "    desc=\"Retrieves internal Site Speed data.\">" +
       "        <!-- Column definitions -->" +
       "        <attr  name=\"Date\"                    xs:type=\"date\"    readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                   xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The month of the session. An integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The week of the session. A number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                     xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The day of the month. A number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='An hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"Country\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The country of users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"City\"                    xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The cities of property users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"Browser\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The names of browsers used by users to your website. For example, Internet Explorer or Firefox.' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    <attr  name=\"DeviceCategory\"          xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The type of device: desktop, tablet, or mobile.' other:dimension=\"True\" />" +
       "" +
       "    <attr  name=\"PagePath\"                xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='A page on your website specified by path and/or query parameters. Use in conjunction with host name to get the full URL of the page.' other:dimension=\"True\" />" +
       "    <attr  name=\"PageTitle\"               xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The title of a page. Keep in mind that multiple pages might have the same PageTitle.' other:dimension=\"True\" />" +
       "    " +
       "    <attr  name=\"AvgPageLoadTime\"         xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average amount of time in seconds it takes for pages from the sample set to load, from initiation of the page view (e.g., a click on a page link) to load completion in the browser.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgRedirectionTime\"      xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average amount of time in seconds spent in redirects before fetching this page. If there are no redirects, the value for this metric is expected to be 0.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgDomainLookupTime\"     xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average amount of time in seconds spent in DNS lookup for this page.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgServerConnectionTime\" xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average amount of time in seconds spent in establishing the TCP connection for this page.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgServerResponseTime\"   xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average amount of time in seconds your server takes to respond to a user request, including the network time from the location of the user to your server.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgPageDownloadTime\"     xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average amount of time in seconds to download this page.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "" +
       "    <attr  name=\"PageLoadTime\"            xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The amount of time (in milliseconds) it takes for pages from the sample set to load from initiation of the page view (e.g., a click on a page link) to load completion in the browser.' other:dimension=\"False\" />" +
       "    <attr  name=\"PageLoadSample\"          xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The sample set, or count of page views used to calculate the average page load time.' other:dimension=\"False\" />" +
       "    <attr  name=\"DomainLookupTime\"        xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total amount of time (in milliseconds) spent in DNS lookup for this page among all samples.' other:dimension=\"False\" />" +
       "    <attr  name=\"PageDownloadTime\"        xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total amount of time (in milliseconds) to download this page among all samples.' other:dimension=\"False\" />" +
       "    <attr  name=\"RedirectionTime\"         xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total amount of time (in milliseconds) spent in redirects before fetching this page among all samples. If there are no redirects, the value for this metric is expected to be 0.' other:dimension=\"False\" />" +
       "    <attr  name=\"ServerConnectionTime\"    xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total amount of time (in milliseconds) spent in establishing the TCP connection for this page among all samples.' other:dimension=\"False\" />" +
       "    <attr  name=\"ServerResponseTime\"      xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The total amount of time (in milliseconds) your server takes to respond to a user request among all samples, including the network time from the location of the user to your server.' other:dimension=\"False\" />" +
       "    <attr  name=\"SpeedMetricsSample\"      xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The sample set, or count, of page views used to calculate the averages for site speed metrics. This metric is used in all site speed average calculations.' other:dimension=\"False\" />" +
       "" +
       "    <attr  name=\"DomInteractiveTime\"      xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The time the browser takes (in milliseconds) to parse the document (DOMInteractive), including the network time from the location of the user to your server. At this time, the user can interact with the Document Object Model even though it is not fully loaded.' other:dimension=\"False\" />" +
       "    <attr  name=\"DomContentLoadedTime\"    xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc=\"The time the browser takes (in milliseconds) to parse the document and execute deferred and parser-inserted scripts (DOMContentLoaded), including the network time from the location of the user to your server. Parsing of the document is finished and the Document Object Model is ready, but referenced style sheets, images, and subframes may not be finished loading. This event is often the starting point for JavaScript framework execution; e.g., JQuery's onready() callback.\" other:dimension=\"False\" />" +
       "    <attr  name=\"DomLatencyMetricsSample\" xs:type=\"integer\"  readonly=\"true\"    required=\"false\"  desc='The sample set, or count, of page views used to calculate the averages for site speed DOM metrics. This metric is used in the AvgDomContentLoadedTime and AvgDomInteractiveTime calculations.' other:dimension=\"False\" />" +
       "" +
       "    <attr  name=\"AvgDomInteractiveTime\"   xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average time in seconds, including the network time from the location of the user to your server, that it takes the browser to parse the document and execute deferred and parser-inserted scripts.' other:dimension=\"False\" />" +
       "    <attr  name=\"AvgDomContentLoadedTime\" xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='The average time in seconds it takes the browser to parse the document.' other:dimension=\"False\" />" +
       "    " +
       "    <attr  name=\"StartDate\"               xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Dimensions\"              xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Metrics\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.\" other:internalcolumn=\"true\" />" +
       "               <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "  </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // sys_connect is a system table for testing a connection. Its info block declares no columns
    // or inputs. The script has no method-specific rsb:script sections and no service setting. It
    // calls googleanalyticsadoTestConnection with output toout, and it contains no rsb:push
    // element.
    schemas.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
       "  <rsb:info title=\"sys_connect\" description=\"This is a system table that allows you to test a connection.\">" +
       "  </rsb:info>" +
       "  <rsb:call op=\"googleanalyticsadoTestConnection\" out=\"toout\" />" +
       "    \t</rsb:script>");

    // Sys_Disconnect is a system table for closing a connection. First it sets connectionid on the
    // globalin item from the expression [_connection._userconnection]. Then it calls
    // googleanalyticsCloseHttpConnection with in set to globalin, and it pushes inside that call.
    // The set must come before the call, because the call receives globalin as its input item and
    // needs the connection id to be filled in by then. Like sys_connect, it declares no columns
    // and no method-specific scripts.
    schemas.put("SYS_DISCONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
       "  <rsb:info title=\"Sys_Disconnect\" description=\"This is a system table that allows you to disconnect a connection.\">" +
       "  </rsb:info>" +
       "    <rsb:set attr=globalin.connectionid         value=\"[_connection._userconnection]\"/>" +
       "  <rsb:call op=\"googleanalyticsCloseHttpConnection\" in=globalin>" +
       "    <rsb:push />" +
       "  </rsb:call>" +
       "</rsb:script>");

    // Traffic is the Reporting-service table with the broadest set of dimensions. It has the six
    // time fields, Language, Country, City, Browser, OperatingSystem, DeviceCategory,
    // ChannelGrouping, Source, Medium, UserType, LandingPagePath, Campaign and SocialNetwork. Two
    // of them, Source and Medium, are marked other:defaultdimension. Of the twelve metrics,
    // RevenuePerTransaction and TransactionRevenuePerSession carry no default marker, and the
    // other ten are default metrics. The Sessions line starts with a long run of spaces, which
    // only adds whitespace to the stored text. GET uses the shared googleanalyticsReportingList
    // call.
    schemas.put("TRAFFIC.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"Traffic\"" +
       "    desc=\"Retrieves all Traffic data.\">" +
       "        <!-- Column definitions -->" +
       "        <attr  name=\"Date\"                    xs:type=\"date\"    readonly=\"true\"    required=\"false\"  desc='The date of the session formatted as YYYYMMDD.' other:dimension=\"True\" />" +
       "    <attr  name=\"Year\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The year of the session. A four-digit year from 2005 to the current year.' other:dimension=\"True\" />" +
       "    <attr  name=\"Month\"                   xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The month of the session. An integer from 01 to 12.' other:dimension=\"True\" />" +
       "    <attr  name=\"Week\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The week of the session. A number from 01 to 53. Each week starts on Sunday.' other:dimension=\"True\" />" +
       "    <attr  name=\"Day\"                     xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The day of the month. A number from 01 to 31.' other:dimension=\"True\" />" +
       "    <attr  name=\"Hour\"                    xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='An hour of the day ranging from 00-23 in the timezone configured for the account. This value is also corrected for daylight savings time.' other:dimension=\"True\" />" +
       "    <attr  name=\"Language\"                xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The language provided by the HTTP Request for the browser. Values are given as an ISO-639 code.' other:dimension=\"True\" />" +
       "    <attr  name=\"Country\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The country of users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"City\"                    xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The cities of property users, derived from IP addresses.' other:dimension=\"True\" />" +
       "    <attr  name=\"Browser\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The names of browsers used by users to your website. For example, Internet Explorer or Firefox.' other:dimension=\"True\" />" +
       "    <attr  name=\"OperatingSystem\"         xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The operating system used by your users. For example, Windows, Linux , Macintosh, iPhone, iPod.' other:dimension=\"True\" />" +
       "    <attr  name=\"DeviceCategory\"          xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The type of device: desktop, tablet, or mobile.' other:dimension=\"True\" />" +
       "    <attr  name=\"ChannelGrouping\"         xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The channel grouping the data is returned for.' other:dimension=\"True\" />" +
       "    <attr  name=\"Source\"                  xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The source of referrals to your property' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    <attr  name=\"Medium\"                  xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The type of referrals to your property.' other:dimension=\"True\" other:defaultdimension=\"True\" />" +
       "    <attr  name=\"UserType\"                xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='A boolean indicating if a user is new or returning.' other:dimension=\"True\" />" +
       "    <attr  name=\"LandingPagePath\"         xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='The first page in a user session or landing page.' other:dimension=\"True\" />" +
       "    <attr  name=\"Campaign\"                xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='When using manual campaign tracking, this value is the value of the utm_campaign campaign tracking parameter. When using AdWords autotagging, this value is the name(s) of the online ad campaign that you use for your property. Otherwise, this value is: not set.' other:dimension=\"True\" />" +
       "    <attr  name=\"SocialNetwork\"           xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc='Name of the social network. This can be related to the referring social network for traffic sources or to the social network for social data hub activities.' other:dimension=\"True\" />" +
       "                                              <attr  name=\"Sessions\"                xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='Counts the total number of sessions.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Users\"                   xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='Total number of users to your property for the requested time period.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"PercentNewSessions\"      xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The percentage of sessions by people who had never visited your property before.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"NewUsers\"                xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The number of users whose visit to your property was marked as a first-time session.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"BounceRate\"              xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The percentage of single-page session.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"PageviewsPerSession\"     xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The average number of pages viewed during a session on your property.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"AvgSessionDuration\"      xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The average duration of user sessions represented in total seconds.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"GoalConversionRateAll\"   xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The percentage of sessions that resulted in a conversion to at least one of your goals.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"Transactions\"            xs:type=\"integer\" readonly=\"true\"    required=\"false\"  desc='The total number of transactions.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"RevenuePerTransaction\"   xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The average revenue for an e-commerce transaction.' other:dimension=\"False\" />" +
       "    <attr  name=\"TransactionRevenue\"      xs:type=\"double\"  readonly=\"true\"    required=\"false\"  desc='The total sale revenue provided in the transaction, excluding shipping and tax.' other:dimension=\"False\" other:defaultmetric=\"True\" />" +
       "    <attr  name=\"TransactionRevenuePerSession\"  xs:type=\"double\"   readonly=\"true\"    required=\"false\"  desc='Average transaction revenue for a session on your property.' other:dimension=\"False\" />" +
       "" +
       "    <attr  name=\"StartDate\"               xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"EndDate\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Dimensions\"              xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.\" other:internalcolumn=\"true\" />" +
       "    <attr  name=\"Metrics\"                 xs:type=\"string\"  readonly=\"true\"    required=\"false\"  desc=\"A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.\" other:internalcolumn=\"true\" />" +
       "        <!-- Pseudo Column definitions -->" +
       "      <input name=\"Rows@Next\"           desc=\"Identifier for the next page of results. Do not set this value manually.\" />    <input name=\"Segments\"            desc=\"Segments the data returned for your request.  Either a SegmentId or a custom segment.\" />" +
       "  </rsb:info>" +
       "  <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Reporting\" />" +
       "" +
       "    <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // WebProperties is a Management-service table. It declares sixteen read-only columns, with Id
    // as the key, and only AccountId is marked other:filterable true. ProfileCount is typed
    // integer, and Created and Updated are typed datetime. IndustryVertical has an empty
    // description. Going by the descriptions, the AccountId column and the ParentLink and
    // ChildLink columns place each web property between an account and its views or profiles. GET
    // sets operation to googleanalyticsWebPropertiesList. POST, MERGE and DELETE each throw code
    // 500 with the text Not implemented.
    schemas.put("WEBPROPERTIES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" +
       "  <rsb:info title=\"WebProperties\"" +
       "    desc=\"Lists Web Properties to which the user has access.\">" +
       "        <!-- Column definitions -->" +
       "    <attr  name=\"Id\"                           xs:type=\"string\"    readonly=\"true\"    key=\"true\"        other:filterable=\"false\"  desc=\"Web property Id.\" />" +
       "    <attr  name=\"Kind\"                         xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Resource type for Analytics web property.\" />" +
       "    <attr  name=\"SelfLink\"                     xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Link for this web property.\" />" +
       "    <attr  name=\"AccountId\"                    xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"true\"   desc=\"Account Id to which this web property belongs.\" />" +
       "    <attr  name=\"InternalWebPropertyId\"        xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Internal Id for the web property.\" />" +
       "    <attr  name=\"DefaultProfileId\"             xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Default view (profile) Id.\" />" +
       "    <attr  name=\"IndustryVertical\"             xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"\" />" +
       "    <attr  name=\"Level\"                        xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Level for this web property.\" />" +
       "    <attr  name=\"Name\"                         xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Name of this web property.\" />" +
       "    <attr  name=\"ProfileCount\"                 xs:type=\"integer\"   readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"View (Profile) count for this web property.\" />" +
       "    <attr  name=\"WebsiteURL\"                   xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Website URL for this web property.\" />" +
       "    <attr  name=\"Permissions\"                  xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"All the permissions that the user has for this web property. These include any implied permissions.\" />" +
       "    <attr  name=\"Created\"                      xs:type=\"datetime\"  readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Time this web property was created.\" />" +
       "    <attr  name=\"Updated\"                      xs:type=\"datetime\"  readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Time this web property was last modified.\" />" +
       "    <attr  name=\"ParentLink\"                   xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Parent link for this profile. Points to the Account to which this profile belongs.\" />" +
       "    <attr  name=\"ChildLink\"                    xs:type=\"string\"    readonly=\"true\"    required=\"false\"  other:filterable=\"false\"  desc=\"Child link for this web property. Points to the list of views (profiles) for this web property.\" />" +
       "    <!-- Pseudo Column definitions -->" +
       "    <input name=\"Rows@Next\"                 desc=\"Identifier for the next page of results. Do not set this value manually.\" />" +
       "  </rsb:info>" +
       "    <!-- Important table information -->" +
       "  <rsb:set attr=\"service\" value=\"Management\" />" +
       "    <!-- Operation definitions -->" +
       "  <rsb:script method=\"GET\">" +
       "    <rsb:set attr=\"operation\" value=\"googleanalyticsWebPropertiesList\" />" +
       "    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" out=\"gaout\" ignoreprefix=\"ga\">" +
       "      <rsb:push item=\"gaout\"/>" +
       "    </rsb:call>" +
       "  </rsb:script>" +
       "    <rsb:script method=\"POST\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "    <rsb:script method=\"MERGE\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "    <rsb:script method=\"DELETE\">" +
       "    <rsb:throw code=500 desc=\"Not implemented\" />" +
       "  </rsb:script>" +
       "  </rsb:script>");

    // CreateCustomSchema is a stored procedure, and its key ends in .RSB rather than .RSD. It
    // declares five inputs. TableName and Metrics are required. Description, OutputFolder and
    // Dimensions are optional, and the OutputFolder description says it falls back to the Location
    // connection property. There are two outputs, Success and SchemaFile. The script calls
    // googleanalyticsadoCreateSchema without naming an input or output item and pushes the result.
    // It sets no service or operation attribute, unlike the table entries.
    schemas.put("CREATECUSTOMSCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
       "  <rsb:info title=\"CreateCustomSchema\" description=\"Creates a custom schema file based on the specified Dimensions and Metrics.\">" +
       "    <input name=\"TableName\"     desc=\"The name for the new table.\" required='true' />" +
       "    <input name=\"Description\"   desc=\"An optional description for the table.\" />" +
       "    <input name=\"OutputFolder\"  desc=\"The path to output the new schema file to.  The value for the Location connection string property will be used by default.\" />" +
       "    <input name=\"Dimensions\"    desc=\"A comma-separated list of dimensions to include in the schema file.\" />" +
       "    <input name=\"Metrics\"       desc=\"A comma-separated list of metrics to include in the schema file.\" required='true' />" +
       "    <output name=\"Success\"      desc='Whether or not the schema was created successfully.'/>" +
       "    <output name='SchemaFile'   desc='The generated schema file.'/>" +
       "  </rsb:info>" +
       "  <rsb:call op=\"googleanalyticsadoCreateSchema\">" +
       "    <rsb:push />" +
       "  </rsb:call>" +
       "\t</rsb:script>");

    // GetOAuthAccessToken is a stored procedure that takes the AuthMode, Verifier, Scope,
    // CallbackURL, ApprovalPrompt, AccessType and State inputs. AuthMode, Scope, ApprovalPrompt
    // and AccessType are required, each with a default. It returns OAuthAccessToken,
    // OAuthRefreshToken and ExpiresIn. Before calling googleanalyticsadoOAuth, it sets grant_type
    // to CODE and operation to googleauthGetOAuthAccessToken. This is the same call that
    // RefreshOAuthAccessToken makes, and those two attributes are what tell the two procedures
    // apart. The output is read into toout with ignoreprefix ggl and pushed.
    schemas.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
       "  <rsb:info title=\"GetOAuthAccessToken\" description=\"Obtains the OAuth access token to be used for authentication with various Google services.\">" +
       "    <input name=\"AuthMode\"       desc=\"The type of authentication mode to use.\" values=\"APP, WEB\" default=\"WEB\" required=\"true\"/>" +
       "    <input name=\"Verifier\"       desc=\"The verifier code returned by Google after permission for the app to connect has been granted.  WEB AuthMode only.\" />" +
       "    <input name=\"Scope\"          desc=\"The scope of access to Google APIs.  By default, access to all APIs used by this data provider will be specified.\" default=\"https://www.googleapis.com/auth/analytics https://www.googleapis.com/auth/analytics.readonly\" required=\"true\"/>" +
       "    <input name=\"CallbackURL\"    desc=\"This field determines where the response is sent. The value of this parameter must exactly match one of the values registered in the APIs Console, including the HTTP or HTTPS schemes, capitalization, and trailing forward slash ('/').\" />" +
       "    <input name=\"ApprovalPrompt\" desc=\"This field indicates if the user should be re-prompted for consent. The default is AUTO, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If set to FORCE, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" values=\"AUTO,FORCE\" default=\"AUTO\" required=\"true\"/>" +
       "    <input name=\"AccessType\"     desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" Values=\"ONLINE,OFFLINE\" default=\"ONLINE\" required=\"true\" />" +
       "    <input name=\"State\"          desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />" +
       "    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>" +
       "    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>" +
       "    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>" +
       "      </rsb:info>" +
       "  <rsb:set attr=\"grant_type\" value=\"CODE\" />" +
       "  <rsb:set attr=\"operation\" value=\"googleauthGetOAuthAccessToken\" />" +
       "  <rsb:call op=\"googleanalyticsadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
       "    <rsb:push item=\"toout\" />" +
       "  </rsb:call>" +
       "\t</rsb:script>");

    // GetOAuthAuthorizationURL is a stored procedure that takes the same inputs as
    // GetOAuthAccessToken, except Verifier, and returns a single URL output. It sets response_type
    // to CODE and Operation to googleauthGetOAuthAuthorizationURL, then makes the same
    // googleanalyticsadoOAuth call with out toout and ignoreprefix ggl. Going by the input
    // descriptions, in WEB mode this procedure comes first. The user grants access at the returned
    // URL, and the verifier that comes back is then passed to GetOAuthAccessToken.
    schemas.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
       "  <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Obtains the OAuth authorization URL used for authentication with various Google services.\">" +
       "      <input name=\"AuthMode\"       desc=\"The type of authentication mode to use.\" values=\"APP,WEB\" default=\"WEB\" required=\"true\"/>" +
       "    <input name=\"Scope\"          desc=\"The scope of access to Google APIs.  By default, access to all APIs used by this data provider will be specified.\" default=\"https://www.googleapis.com/auth/analytics https://www.googleapis.com/auth/analytics.readonly\" required=\"true\"/>" +
       "    <input name=\"CallbackURL\"    desc=\"This field determines where the response is sent. The value of this parameter must exactly match one of the values registered in the APIs Console, including the HTTP or HTTPS schemes, case, and trailing forward slash ('/').\" />" +
       "    <input name=\"ApprovalPrompt\" desc=\"This field indicates if the user should be re-prompted for consent. The default is AUTO, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If the value is FORCE, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" values=\"AUTO,FORCE\" default=\"AUTO\" required=\"true\"/>" +
       "    <input name=\"AccessType\"     desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" Values=\"ONLINE,OFFLINE\" default=\"ONLINE\" required=\"true\" />" +
       "    <input name=\"State\"          desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Possible uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />" +
       "    <output name=\"URL\"           desc='The URL to complete user authentication.'/>" +
       "      </rsb:info>" +
       "  <rsb:set attr=\"response_type\" value=\"CODE\" />" +
       "  <rsb:set attr=\"Operation\" value=\"googleauthGetOAuthAuthorizationURL\" />" +
       "  <rsb:call op=\"googleanalyticsadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
       "    <rsb:push item=\"toout\" />" +
       "  </rsb:call>" +
       "\t</rsb:script>");

    // RefreshOAuthAccessToken is a stored procedure. Its only input is OAuthRefreshToken, which is
    // required, and it returns OAuthAccessToken, OAuthRefreshToken and ExpiresIn. It sets
    // grant_type to REFRESH and Operation to googleauthGetOAuthAccessToken, the same operation
    // name the GetOAuthAccessToken entry uses with grant_type CODE. It then calls
    // googleanalyticsadoOAuth with out toout and ignoreprefix ggl, and pushes toout.
    schemas.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
       "  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Obtains the OAuth access token to be used for authentication with various Google services.\">" +
       "    <input name=\"OAuthRefreshToken\"  desc=\"The refresh token returned from the original authorization code exchange.\" required='true' />" +
       "    <output name=\"OAuthAccessToken\"    desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>" +
       "    <output name=\"OAuthRefreshToken\"    desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>" +
       "    <output name=\"ExpiresIn\"    desc='The remaining lifetime on the access token.'/>" +
       "  </rsb:info>" +
       "  <rsb:set attr=\"grant_type\" value=\"REFRESH\" />" +
       "  <rsb:set attr=\"Operation\" value=\"googleauthGetOAuthAccessToken\" />" +
       "  <rsb:call op=\"googleanalyticsadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
       "    <rsb:push item=\"toout\" />" +
       "  </rsb:call>" +
       "\t</rsb:script>");


  }

  // an empty schema collection, used internally
  private GoogleAnalyticsSchemas() {
  }

  // schemas of this collection, keyed by upper-case name
  private Hashtable<String, String> schemas = new Hashtable<String, String>();

  /**
   * Given a schema name this will return the schema associated. Returns null if
   * there is no schema.
   */
  public String getSchema(String name) {
    // Starts as null and stays null for a null name, an empty name, or a name with no entry. Null
    // is therefore the single "not found" signal that hasSchema relies on.
    String result = null;
    // The null check short-circuits before length() is called, so a null name never dereferences
    // anything. An empty name is also rejected here, without touching the table. Skipping the
    // lookup for null also matters because Hashtable.containsKey throws NullPointerException on a
    // null key.
    if (name != null && name.length() > 0) {
      // Upper-cases the name with the JVM default locale, to match the upper-case keys written by
      // the static initializer. For example, "Accounts.rsd" becomes "ACCOUNTS.RSD" and finds the
      // Accounts entry. "accounts" without the suffix becomes "ACCOUNTS", which matches no key.
      String schemaName = name.toUpperCase();
      // containsKey and get are two separate lookups. A missing key leaves result at null instead
      // of assigning anything. For an instance built for an unknown service, the table is empty,
      // so every name falls through to null here.
      if (schemas.containsKey(schemaName))
        result = schemas.get(schemaName);
    }
    // Returns the whole script text exactly as stored, including the whitespace that the
    // concatenated literals contributed. Otherwise it returns null.
    return result;
  }

  /**
   * Return true if a schema of the supplied name exists, false otherwise.
   */
  public boolean hasSchema(String name) {
    // Delegates to getSchema, so the same rules apply: null and empty names give false, and
    // matching ignores case but needs the suffix. For example, hasSchema("sys_connect.rsd") is
    // true on the default collection, while hasSchema("sys_connect") is false.
    return getSchema(name) != null;
  }

  /**
   * Return an array of all the schema names within this collection.
   */
  public String[] getSchemaNames() {
    // Hashtable enumerates its keys in an internal hash order, neither insertion order nor
    // alphabetical order. The returned array therefore has no guaranteed order, and a caller that
    // needs a stable listing must sort it.
    Enumeration keys = schemas.keys();
    // Sizes the array from the table's current entry count. For the default collection that is 19:
    // fifteen .RSD tables and four .RSB procedures. For an unknown service it is 0, so an empty
    // array is returned and the loop below never runs.
    String[] result = new String[schemas.size()];
    // Next free slot in result. It is incremented once per key, so it ends equal to the array's
    // length.
    int index = 0;
    // Each key is a String by the table's declared type, so the cast succeeds. Names come back in
    // the stored form: upper case with their suffix, such as ACCOUNTS.RSD or
    // CREATECUSTOMSCHEMA.RSB.
    while (keys.hasMoreElements())
      result[index++] = (String) keys.nextElement();
    // The array is new on each call, so changing its slots does not alter the collection's table.
    return result;
  }

  /**
   * Return the default schema collection.
   */
  public static GoogleAnalyticsSchemas getDefault() throws SchemaException {
    // Passes the mixed-case name "GoogleAnalytics", which forService upper-cases to
    // GOOGLEANALYTICS. That is the one key the static initializer registers, so this returns an
    // instance backed by the 19-entry table.
    return forService("GoogleAnalytics");
  }

  /**
   * Given a service name this will return the matching schema collection, which
   * is empty if the service is unknown.
   */
  public static GoogleAnalyticsSchemas forService(String serviceName) throws SchemaException {
    // Upper-casing makes service matching ignore case, so "googleanalytics" and "GOOGLEANALYTICS"
    // both select the registered service. A null serviceName throws NullPointerException here,
    // before any lookup takes place.
    String key = serviceName.toUpperCase();
    // The new instance starts with its own empty table from the field initializer. If the key
    // below is not found, that empty table is kept. An unknown service therefore yields a usable,
    // empty collection rather than null: getSchema returns null and getSchemaNames returns an
    // empty array.
    GoogleAnalyticsSchemas result = new GoogleAnalyticsSchemas();

    // check whether we have a service for the input key
    if (services.containsKey(key))
      result.schemas = services.get(key);

    // For a known service, the returned instance's table is the same object held in services, not
    // a copy. Each call creates a new instance, but all of them share that one table and see the
    // same entries.
    return result;
  }
}
