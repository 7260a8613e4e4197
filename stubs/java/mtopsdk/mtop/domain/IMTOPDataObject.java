package mtopsdk.mtop.domain;

/**
 * Stand-in for the mtop SDK's IMTOPDataObject: the marker interface of objects that travel as
 * request or reply data of an mtop call.
 */
public interface IMTOPDataObject {
}
