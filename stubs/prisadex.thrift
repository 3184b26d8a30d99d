# Stand-in for the Prisadex SDK's Thrift structs (an ad service, not rebuilt): the fields that
# ThriftSource and AdDownloadItem read. Compiled at build time by Debian's thrift-compiler.
namespace java com.prisadex.thrift

struct MMAdDownload {
  1: string adId,
  2: string name,
  3: string url
}

struct MMSlotZeroResponse {
  1: list<MMAdDownload> adDownloads
}
