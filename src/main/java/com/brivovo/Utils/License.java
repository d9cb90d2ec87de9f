/*
 * Holds two long legal texts as String constants for display elsewhere, with no logic of their
 * own. Each is built by joining string literals, with \n marking line breaks and \n\n leaving a
 * blank line between paragraphs.
 */
package com.brivovo.Utils;

/**
 * Both members are public static final Strings, so they are read as License.strLicense or
 * License.strInternetUsage without creating an instance.
 */
public class License {

	/**
	 * Consent notice about internet data use. The wording refers to choosing an option labelled
	 * Agree or to declining, and it embeds those quotation marks as escaped \" characters.
	 */
	static public final String strInternetUsage = "This product connects to the internet to retrieve webpages that contain information about Word Scrambler." +
            "This process can be internet usage intensive. It is the user's responsibility to pay any incurred internet data usage costs.\n\n" +
			"Select \"Agree\" to indicate your understanding and consent to these statements. If you choose to decline, it is you, the owner, who is " +
			"responsible to remove or uninstall this application to avoid incurring the aforementioned costs.";	
    /**
     * Full end-user licence text: a heading paragraph, then eleven numbered sections, some with
     * lettered subsections. Each heading sits on its own line, sections are parted by blank lines,
     * and the text ends with \n\n. Embedded quotation marks are escaped as \". Because the whole
     * value is one concatenation, editing a section means changing only its own literal pieces
     * while keeping the + joins and line breaks around them.
     */
    static public final String strLicense = 
		"END-USER LICENSE AGREEMENT FOR \"Word Scrambler\" IMPORTANT PLEASE READ THE TERMS AND CONDITIONS " +
		"OF THIS LICENSE AGREEMENT CAREFULLY BEFORE USING THIS PRODUCT: This End-" +
		"User License Agreement (\"EULA\") is a legal agreement between you (either an" +
		" individual or a single entity) and Nordvale Apps Corp., (referred to as \"DEVELOPER\"), " +
		"for the software product(s) identified above which may include associated software components, " +
		"media, printed materials, and \"online\" or electronic data and documentation (referred to as \"SOFTWARE PRODUCT\")." +
		" By installing, copying, or otherwise using the SOFTWARE PRODUCT, you agree to be bound by the " +
		"terms of this EULA. This license agreement represents the entire agreement concerning the program " +
		"between you and the DEVELOPER and it supersedes any prior proposal, representation, or understanding " +
		"between the parties. If you do not agree to the terms of this EULA, do not install or use the SOFTWARE PRODUCT.\n" +
		"\n" +
		"The SOFTWARE PRODUCT is protected by copyright laws and international copyright treaties, " +
		"as well as other intellectual property laws and treaties.\n\n" +
		"1. GRANT OF LICENSE. \n" +
		"The SOFTWARE PRODUCT is licensed as follows: \n" +
		"(a) Installation and Use.\n" +
		"DEVELOPER grants you the right to install and use a copy of the SOFTWARE PRODUCT on your mobile device running a validly licensed copy of the operating system for which the SOFTWARE PRODUCT was designed [e.g. Android 1.0, Android 1.5].\n" +
		"(b) Backup Copies.\n" +
		"You may NOT make copies of the SOFTWARE PRODUCT for any purpose.\n" +
		"\n" +
		"2. DESCRIPTION OF OTHER RIGHTS AND LIMITATIONS.\n" +
		"(a) Maintenance of Copyright Notices.\n" +
		"You must not remove or alter any copyright notices on any and all copies of the SOFTWARE PRODUCT.\n" +
		"(b) Distribution.\n" +
		"You may not distribute copies of the SOFTWARE PRODUCT to third parties.\n" +
		"(c) Prohibition on Reverse Engineering, Decompilation, and Disassembly.\n" +
		"You may not reverse engineer, decompile, or disassemble the SOFTWARE PRODUCT, except and only to the extent that such activity is expressly permitted by applicable law notwithstanding this limitation. \n" +
		"(d) Derivative Works.\n" +
		"You may not create derivative works based upon the SOFTWARE PRODUCT. \n" +
		"(e) Trademarks.\n" +
		"This EULA does not grant you any right to use any trademarks or service marks of the DEVELOPER. \n" +
		"(f) Export.\n" +
		"You acknowledge that the laws and regulations of the United States and Canada restrict the export and re-export of the SOFTWARE PRODUCT to restricted countries and agree not to export or re-export the SOFTWARE PRODUCT to restricted countries without the appropriate approval of the United States and/or Canadian governments. \n" +
		"(g) Rental.\n" +
		"You may not rent, lease, or lend the SOFTWARE PRODUCT.\n" +
		"(h) Product Updates and Upgrades.\n" +
		"The DEVELOPER may provide updates to the SOFTWARE PRODUCT (\"Support Services\") for new features and defect resolutions. These new versions of the SOFTWARE PRODUCT may be purchased separately and is not part of this SOFTWARE PRODUCT and agreement. \n" +
		"(i) Compliance with Applicable Laws.\n" +
		"You must comply with all applicable laws regarding use of the SOFTWARE PRODUCT.\n" +
		"\n" +
		"3. INTERNET USAGE \n" +
		"This product connects to the internet to retrieve advertisements and webpages from sponsors. It is the user's responsibility to pay any incurred internet and data usage costs.\n" +
		"\n" +
		"4. TERMINATION \n" +
		"Without prejudice to any other rights, the DEVELOPER may terminate this EULA if you fail to comply with the terms and conditions of this EULA. In such event, you must destroy all copies of the SOFTWARE PRODUCT in your possession.\n" +
		"\n" +
		"5. COPYRIGHT\n" +
		"All title, including but not limited to copyrights, in and to the SOFTWARE PRODUCT and any copies thereof are owned by the DEVELOPER or its suppliers. All title and intellectual property rights in and to the content which may be accessed through use of the SOFTWARE PRODUCT is the property of the respective content owner and may be protected by applicable copyright or other intellectual property laws and treaties. This EULA grants you no rights to use such content. All rights not expressly granted are reserved by the DEVELOPER\n" +
		"\n" +
		"6. NO WARRANTIES\n" +
		"The DEVELOPER expressly disclaims any warranty for the SOFTWARE PRODUCT. The SOFTWARE PRODUCT is provided 'As Is' without any express or implied warranty of any kind, including but not limited to any warranties of merchantability, noninfringement, or fitness of a particular purpose. The DEVELOPER does not warrant or assume responsibility for the accuracy or completeness of any information, text, graphics, links or other items contained within the SOFTWARE PRODUCT. The DEVELOPER makes no warranties respecting any harm that may be caused by the transmission of a computer virus, worm, malware, or other such computer program. The DEVELOPER further expressly disclaims any warranty or representation to Authorized Users or to any third party.\n" +
		"\n" +
		"7. LIMITATION OF LIABILITY\n" +
		"In no event shall the DEVELOPER be liable for any damages (including, without limitation, lost profits, work stoppage, business interruption, malfunction, lost information, or for any and all other damages or losses) rising out of 'Authorized Users' use of or inability to use the SOFTWARE PRODUCT, even if the DEVELOPER has been advised of the possibility of such damages. In no event will the DEVELOPER be liable for loss of data or for indirect, special, incidental, consequential (including lost profit), or other damages based in contract, tort or otherwise. The DEVELOPER shall have no liability with respect to the content of the SOFTWARE PRODUCT or any part thereof, including but not limited to errors or omissions contained therein, libel, infringements of rights of publicity, privacy, trademark rights, business interruption, personal injury, loss of privacy, moral rights or the disclosure of confidential information.\n" +
		"\n" +
		"8. NO ASSIGNMENT\n" +
		"Neither this Agreement nor any interest in this Agreement may be assigned by Licensee without the prior express written approval of the DEVELOPER\n" +
		"\n" +
		"9. SEVERABILITY\n" +
		"If any term of this Agreement is held by a court of competent jurisdiction to be invalid or unenforceable, then this Agreement, including all of the remaining terms, will remain in full force and effect as if such invalid or unenforceable term had never been included.\n" +
		"\n" +
		"10. GOVERNING LAW\n" +
		"This agreement shall be governed by and construed in accordance with the laws of the Province of Ontario and the laws of Canada applicable therein.\n" +
		"\n" +
		"11. FINAL AGEEMENT\n" +
		"This Agreement terminates and supersedes all prior understandings or agreements on the subject matter hereof. This Agreement may be modified only by a further writing that is duly executed by both parties.\n" +
		"\n";
	
}
